package jp.velvolio.portal.api;

public class ApiSidemenuItems {

    /**
     * Only 0 and 1 are given a meaning for category_flag.
     */
    public int category_flag; //0:通常カテゴリ 1:カテゴリまとめ
    public String body; //カテゴリ名称文字列
    public String url; //リンク先
}
