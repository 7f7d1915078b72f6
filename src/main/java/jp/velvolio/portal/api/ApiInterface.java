package jp.velvolio.portal.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * retrofitを使用します
 */
@SuppressWarnings("ALL")
public interface ApiInterface {

    /**
     * アプリバージョン情報取得API
     *
     * @return Call
     */
    @GET("app-version/android")
    Call<ApiAppVersion> getAppVersion();

    /**
     * お知らせ取得API
     *
     * @return Call
     */
    @GET("v1/information")
    Call<ApiInformation> getInformation();

    /**
     * TOP記事一覧取得API
     *
     * @return Call
     */
    @GET("v1/articles/top")
    Call<ApiArticlesTop> getArticlesTop();


    /**
     * サイドメニュー取得API
     *
     * @return Call
     */
    @GET("v1/sidemenu")
    Call<ApiSidemenu> getSidemenu();



    /**
     * アクセスデータ取得API
     *
     * @return Call
     */
    @GET("v1/access")
    Call<ApiAccess> getAccessData();

    /**
     * 速報記事一覧取得API
     *
     * @return Call
     */
    @GET("v1/articles/flash")
    Call<ApiArticlesFlash> getArticlesFlash(
            @Query("block") int block,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * ジャンル別記事一覧取得API
     *
     * @return Call
     */
    @GET("v1/articles/genre")
    Call<ApiArticlesGenre> getArticlesGenre(
            @Query("genre_id") int genre_id,
            @Query("block") int block,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * 定型文取得API
     *
     * @return Call
     */
    @GET("v1/composition-tmp")
    Call<ApiComposition> getComposition();

    /**
     * 緊急メッセージ取得API
     *
     * @return Call
     */
    @GET("v1/emergency")
    Call<ApiEmergency> getEmergency();

    /**
     * 運勢取得API
     *
     * @return Call
     */
    @GET("v1/fortune/{astro_code}")
    Call<ApiFortune> getFortune(@Path("astro_code") int astro_code);
}
