/*
 * One flash article as the JSON delivers it: ID, URL, type, source name, titles, short body,
 * thumbnail and filler images in three sizes, genre IDs and posting dates. Every date and
 * timestamp stays a string; the posting dates use the yyyy/mm/dd hh24:mi form noted below.
 */
package jp.velvolio.portal.api;

/**
 * 速報記事マスタ
 */
public class ApiArticlesFlashResult {
    /**
     * 記事ID
     */
    public int id;
    /**
     * 記事ページのURL
     */
    public String url;
    /**
     * 記事種別  0 : 速報
     */
    public String article_type;
    /**
     * CP名
     */
    public String cp_name;
    /**
     * 記事タイトル
     */
    public String title;
    /**
     * 短縮記事タイトル
     */
    public String short_title;
    public String short_body;
    /**
     * 高詳細ほど大きい
     */
    public String s_thumbnail;
    public String m_thumbnail;
    public String l_thumbnail;
    /**
     * Filler images use the same s, m and l size prefixes as the thumbnails.
     */
    public String s_filler;
    public String m_filler;
    public String l_filler;
    /**
     * データ更新用ハッシュ(UTC)
     */
    public String hash_timestamp;
    /**
     * ジャンルID
     */
    public int genre_id;
    /**
     * Sub-genre ID, an int next to genre_id.
     */
    public int sub_genre_id;
    /**
     * 掲載開始日時(yyyy/mm/dd
     * hh24:mi)
     */
    public String post_start_date;
    /**
     * 掲載終了日時(yyyy/mm/dd
     * hh24:mi)
     */
    public String post_end_date;
    /**
     * 更新日時(DB)
     */
    public String updated_date;
}
