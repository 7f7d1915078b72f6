/*
 * One side-menu block, pairing its banner list with its list of category links.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiSidemenuResult {

    public List<ApiSidemenuAppeal> appeal; //凸広告リスト
    public List<ApiSidemenuItems> items; //カテゴリリスト
}
