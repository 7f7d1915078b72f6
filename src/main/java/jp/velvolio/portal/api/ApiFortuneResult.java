/*
 * One fortune: the sign's name and its integer rank.
 */
package jp.velvolio.portal.api;

/*
 * 運勢取得API
 */
public class ApiFortuneResult {

    public String astro_name;
    public int rank;
}
