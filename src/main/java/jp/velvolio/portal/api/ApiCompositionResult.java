/*
 * One template entry: URL, caption, image URL, body text and a posting window whose dates are kept
 * as strings.
 */
package jp.velvolio.portal.api;

public class ApiCompositionResult {

    /*
     * 定型文URL
     */
    public String url;
    /*
     * タイトル
     */
    public String caption;
    /*
     * 定型文画像URL
     */
    public String image;
    /*
     * 掲載開始日時(yyyy/mm/dd hh24:mi)
     */
    public String post_start_date;
    /*
     * 掲載終了日時(yyyy/mm/dd hh24:mi)
     */
    public String post_end_date;
    /*
     * 本文
     */
    public String body;
}
