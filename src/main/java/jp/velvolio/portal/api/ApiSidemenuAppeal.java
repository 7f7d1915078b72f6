/*
 * One banner in the side menu: a link URL and an image URL.
 */
package jp.velvolio.portal.api;

public class ApiSidemenuAppeal {

    public String url; //凸広告リンク先
    public String image; //凸広告画像URL
}
