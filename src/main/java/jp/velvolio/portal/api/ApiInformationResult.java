/*
 * One notice: display URL, body text and a posting window kept as yyyy/mm/dd hh24:mi strings.
 */
package jp.velvolio.portal.api;

public class ApiInformationResult {

    /*
     * インフォメーション表示用URL
     */
    public String url;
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
