package jp.velvolio.portal.api;

public class ApiArticlesTopArticles {

    public int id;
    public String url;
    public String title; //記事タイトル
    public String short_title; //短縮記事タイトル
    public String short_body;
    public String cp_name;    //cp_name
    public int genre_id;        //ジャンルID
    public int sub_genre_id;    //サブジャンルID
    public String genre_name;    //ジャンル名
    public int mark_type;    //マークタイプ null : 非表示 0 : NEW 1 : ALL 2 : PR
    public String post_start_date;
    public String hash_timestamp; //データ更新用ハッシュ(UTC)
    /**
     * Held as an int here, while the flash and genre results keep article_type as a String.
     */
    public int article_type;//1 : 通常 2 : 定型文 3 : 天気 4:PR
}
