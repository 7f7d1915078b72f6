package jp.velvolio.portal.api;

import java.util.List;

/**
 * TOP記事一覧取得API
 */

public class ApiArticlesTop {

    public int status;               //200 成功/ 4XX エラー
    /**
     * Each entry is one tab, holding its categories and their articles.
     */
    public List<ApiArticlesTopResult> result;
    public int block_id;             //0 ~ 記事ブロックID
}
