/*
 * One top-screen tab: its ID, its name and its list of categories.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiArticlesTopResult {

    public int tab_id;    //大カテゴリID
    public String tab_name;    //大カテゴリ名
    public List<ApiArticlesTopCategories> categories;

}
