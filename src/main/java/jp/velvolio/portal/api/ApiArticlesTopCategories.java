/*
 * One category within a top tab: its ID, its name, an optional genre that may be null, and its
 * articles.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiArticlesTopCategories {

    public int category_id; //カテゴリーID
    public String category_name; //カテゴリー名称
    public ApiGenre genre;//null:ジャンルなし/ GenreAPI:ジャンル
    public List<ApiArticlesTopArticles> articles;
}
