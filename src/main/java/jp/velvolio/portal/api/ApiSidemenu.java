/*
 * Side-menu response: a status code and a list of menu results.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiSidemenu {

    public int status; //200 成功/ 4XX

    public List<ApiSidemenuResult> result;
}
