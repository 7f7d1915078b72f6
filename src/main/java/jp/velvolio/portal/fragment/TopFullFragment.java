/*
 * Holds the shared logic for the top-list fragments. Helpers build TopArticlesCommonListItem rows
 * and append them to the normal or lite list, chosen by isNormal through getTopArticlesCommonList.
 * Native ad rows are placed at fixed points in each 8-article cycle. The class also provides the
 * request header interceptor, the analytics line-number math, and mode switching that swaps the
 * adapter, layout manager and load-more listener on the shared RecyclerView.
 */
package jp.velvolio.portal.fragment;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.util.List;

import jp.velvolio.portal.ContentsType;
import jp.velvolio.portal.NativeAdProvider;
import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.api.ApiArticlesGenreResult;
import jp.velvolio.portal.api.ApiArticlesTopArticles;
import jp.velvolio.portal.model.TopArticlesCommonListItem;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * トップ記事一覧の共通フラグメント
 *
 */
abstract class TopFullFragment extends BaseArticlesFragment {

    //リクエストヘッダー付与
    protected Interceptor mInterceptor = new Interceptor() {
        // Copies the outgoing request, sets headers that replace any existing ones of the same
        // name, and sends it on down the chain.
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            //BASIC認証挿入
            // The application's resources stay readable after the fragment is detached.
            String basicCredentials = uqApplication.getString(R.string.basic_credentials);
            // The Authorization header is added only when the credentials resource is non-empty.
            // Its value is "Basic " plus the Base64 of the string's bytes, and NO_WRAP keeps that
            // on one line as a header value needs.
            if (!basicCredentials.isEmpty()) {
                StringBuilder basicBuilder = new StringBuilder();
                basicBuilder.append("Basic ");
                basicBuilder.append(Base64.encodeToString(
                        basicCredentials.getBytes(), Base64.NO_WRAP));
                requestBuilder.header("Authorization", basicBuilder.toString());
            }

            //ApiKey挿入
            requestBuilder.header("X-UqPortal-Api-Key", uqApplication.getString(R.string.x_uqportal_api_key));

            //User-Agent挿入
            String userAgent = uqApplication.getUserAgent();
            // Without an app User-Agent, the request keeps whatever User-Agent it already had.
            if(userAgent != null) {
                requestBuilder.header("User-Agent", userAgent);
            }

            //Accept
            requestBuilder.header("Accept", "application/json");

            // The original method and body are kept, so the interceptor changes only headers.
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    };

    /**
     * Full refresh of both adapters; either one may still be null if its mode was never set up.
     */
    @Override
    public void notifyDataChanged() {
        if(mFullAdapter != null) {
            mFullAdapter.notifyDataSetChanged();
        }
        if(mLiteAdapter != null) {
            mLiteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Despite its name, this clears every item from both adapters through clearAllItems.
     */
    @Override
    public void notifyItemRemoved() {
        if(mFullAdapter != null) {
            mFullAdapter.clearAllItems();
        }
        if(mLiteAdapter != null) {
            mLiteAdapter.clearAllItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 記事を設定する
     * */
    protected void setArticlesTopData(List<ApiArticlesTopArticles> articlesTopArticles, boolean isNormal, ContentsType contentsType) {

        // A small ad goes before index 3 and a large ad after index 7. For example, 10 articles
        // become 12 rows, and a list shorter than 4 gets no ads. Normal rows take their type from
        // getViewType; lite rows all use SMALL_NO_IMAGE_CP.
        for(int i = 0; i < articlesTopArticles.size(); i++) {
            //小インフィード広告
            if (i == 3) {
                setSmallInfeedAd(isNormal, contentsType);
            }
            //リストに項目追加
            addNormalTopListItem(isNormal  ? getViewType(i) : UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP,
                    articlesTopArticles.get(i), isNormal);

            //大インフィード広告
            if (i == 7) {
                setTopLargeInfeedAd(isNormal, contentsType);
            }

        }
    }

    /**
     * Same as setArticlesTopData but with no large ad, so 10 articles give 11 rows.
     */
    protected void setLiteArticlesTopData(List<ApiArticlesTopArticles> articlesTopArticles, boolean isNormal, ContentsType contentsType) {
        for(int i = 0; i < articlesTopArticles.size(); i++) {
            //小インフィード広告
            if (i == 3) {
                setSmallInfeedAd(isNormal, contentsType);
            }
            //リストに項目追加
            addNormalTopListItem(isNormal  ? getViewType(i) : UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP,
                    articlesTopArticles.get(i), isNormal);
        }
    }

    //ジャンル記事を設定する
    protected void setNormalArticlesGenreData(List<ApiArticlesGenreResult> result, boolean isNormal, ContentsType contentsType) {

        // The ad cycle restarts at index 0 on each call: a small ad before every 4th item of a
        // group of 8 and a large ad after every 8th. A batch of 8 therefore adds 10 rows.
        for(int i = 0; i < result.size(); i++) {
            int offsetNumber = i % 8;
            if (offsetNumber == 3) {
                // 2回目以降の小インフィード広告
                setSecondSmallInfeedAd(isNormal, contentsType);
            }

            //リストに項目追加
            addNormalGenreListItem(getViewType(i), result.get(i), isNormal);

            if (offsetNumber == 7) {
                // 2回目以降の大インフィード広告
                setSecondLargeInfeedAd(isNormal, contentsType);
            }

        }
    }

    //Lite用
    protected void setLiteArticlesGenreData(List<ApiArticlesGenreResult> result, boolean isNormal, ContentsType contentsType) {
        // One no-image ad goes before every 4th item of each group of 8, and every article row is
        // SMALL_NO_IMAGE_CP, so a batch of 8 adds 9 rows.
        for(int i = 0; i < result.size(); i++) {
            if (i % 8 == 3) {
                // 2回目以降のインフィード広告
                setInfinityNoImageInfeedAd(isNormal, contentsType);
            }
            int viewType = UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP;

            //リストに項目追加
            addLiteGenreListItem(viewType, result.get(i), isNormal);
        }
    }

    /**
     * 小インフィード広告
     * */
    protected void setSmallInfeedAd(boolean isNormal, ContentsType contentsType) {
        String adId;
        int adType;
        // Normal mode uses the small ad unit with the SMALL type; lite mode uses the lite unit
        // with SMALL_NO_IMAGE.
        if (isNormal) {
            adId = getString(R.string.except_main_small_infeed_ad_id);
            adType = UqConstants.VIEW_TYPE_SMALL;
        } else {
            adId = getString(R.string.lite_except_main_small_infeed_ad_id);
            adType = UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;
        }
        addInfeedListItem(adType, null, null, null,
                new NativeAdProvider(getContext(), adId, adType, contentsType), isNormal);
    }

    protected void setSecondSmallInfeedAd(boolean isNormal, ContentsType contentsType) {
        addInfeedListItem(UqConstants.VIEW_TYPE_SEC_SMALL, null, null, null,
                new NativeAdProvider(getContext(), getString(R.string.infinity_small_infeed_ad_id)
                        , UqConstants.VIEW_TYPE_SEC_SMALL, contentsType), isNormal);
    }

    /**
     * 大インフィード広告
     * */
    protected void setTopLargeInfeedAd(boolean isNormal, ContentsType contentsType) {
        // setSecondLargeInfeedAd builds the same row with the same ad unit and type.
        addInfeedListItem(UqConstants.VIEW_TYPE_LARGE, null, null, null,
                new NativeAdProvider(getContext(), getString(R.string.infinity_large_infeed_ad_id)
                        , UqConstants.VIEW_TYPE_LARGE, contentsType), isNormal);
    }

    protected void setSecondLargeInfeedAd(boolean isNormal, ContentsType contentsType) {
        addInfeedListItem(UqConstants.VIEW_TYPE_LARGE, null, null, null,
                new NativeAdProvider(getContext(), getString(R.string.infinity_large_infeed_ad_id)
                        , UqConstants.VIEW_TYPE_LARGE, contentsType), isNormal);
    }


    /**
     * ビュータイプ取得
     * */
    protected int getViewType(int position) {
        //8件周期の位置に応じてビュータイプを決める
        int offsetNumber = position % 8;
        int viewType;

        // Maps a position to its type by position % 8: 2 gives LARGE, 4 and 5 give MEDIUM,
        // anything else gives SEC_SMALL. For example, 13 % 8 = 5 gives MEDIUM, and the two MEDIUM
        // rows fill one 6-span row.
        switch (offsetNumber) {
            case 2:
                viewType = UqConstants.VIEW_TYPE_LARGE;
                break;
            case 4:
            case 5:
                viewType = UqConstants.VIEW_TYPE_MEDIUM;
                break;
            default:
                viewType = UqConstants.VIEW_TYPE_SEC_SMALL;
                break;
        }
        return viewType;
    }

    /**
     * TOPの記事リストに項目を追加
     * */
    protected void addNormalTopListItem(int viewType, ApiArticlesTopArticles articlesTopArticles, boolean isNormal) {
        // The thumbnail URL depends on the view type. Top rows keep the genre name and short body,
        // and the title is passed in two slots.
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(
                viewType,
                articlesTopArticles.genre_id,
                articlesTopArticles.sub_genre_id,
                getUrl(articlesTopArticles.url),
                getThumbnailUrl(articlesTopArticles.hash_timestamp, viewType),
                articlesTopArticles.title,
                articlesTopArticles.post_start_date,
                articlesTopArticles.cp_name,
                UqConstants.TOP_MARK_NOTHING,
                null,
                articlesTopArticles.genre_name,
                articlesTopArticles.short_body,
                articlesTopArticles.title,
                ""
        );
        getTopArticlesCommonList(isNormal).add(item);

    }

    /**
     * ジャンル記事リストに項目を追加
     * */
    protected void addNormalGenreListItem(int viewType, ApiArticlesGenreResult apiArticlesGenreResult, boolean isNormal) {
        // Normal genre rows leave the genre name and short body empty.
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(
                viewType,
                apiArticlesGenreResult.genre_id,
                apiArticlesGenreResult.sub_genre_id,
                getUrl(apiArticlesGenreResult.url),
                getThumbnailUrl(apiArticlesGenreResult.hash_timestamp, viewType),
                apiArticlesGenreResult.title,
                apiArticlesGenreResult.post_start_date,
                apiArticlesGenreResult.cp_name,
                UqConstants.TOP_MARK_NOTHING,
                null,
                "",
                "",
                apiArticlesGenreResult.title,
                ""
        );
        getTopArticlesCommonList(isNormal).add(item);

    }

    protected void addLiteGenreListItem(int viewType, ApiArticlesGenreResult genreResult, boolean isNormal) {
        // Lite genre rows keep the short body but leave the genre name empty.
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(
                viewType,
                genreResult.genre_id,
                genreResult.sub_genre_id,
                getUrl(genreResult.url),
                getThumbnailUrl(genreResult.hash_timestamp, viewType),
                genreResult.title,
                genreResult.post_start_date,
                genreResult.cp_name,
                UqConstants.TOP_MARK_NOTHING,
                null,
                "",
                genreResult.short_body,
                genreResult.title,
                ""
        );
        getTopArticlesCommonList(isNormal).add(item);

    }

    /**
     * インフィード広告をリストに追加
     * */
    protected void addInfeedListItem(int viewType, final String url, String title, String body, NativeAdProvider nativeAdProvider, boolean isNormal) {
        // Ad rows carry no article ids. The url argument fills the slot that holds the thumbnail
        // URL in article rows, and the NativeAdProvider supplies the content.
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(
                viewType,
                0,
                0,
                "",
                url,
                title,
                "",
                body,
                UqConstants.TOP_MARK_NOTHING,
                nativeAdProvider,
                "",
                "",
                "",
                ""
        );
        getTopArticlesCommonList(isNormal).add(item);
    }

    /**
     * リストに項目を追加
     * */
    protected void addListItem(int viewType, String categoryName, int genreId, boolean isNormal) {
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(
                viewType,
                genreId,
                0,
                "",
                "",
                categoryName,
                "",
                "",
                UqConstants.TOP_MARK_NOTHING,
                null,
                "",
                "",
                "",
                ""
        );
        getTopArticlesCommonList(isNormal).add(item);
    }

    /**
     * Lite用の画像なしインフィード広告を設定する
     */
    protected void setInfinityNoImageInfeedAd(boolean isNormal, ContentsType contentsType) {
        // Builds the provider from the activity's application context, so it must run while the
        // fragment is attached to an activity.
        addInfeedListItem(UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP, null, null, null,
                new NativeAdProvider(getActivity().getApplicationContext(), getString(R.string.lite_infinity_infeed_ad_id)
                        , UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP, contentsType), isNormal);
    }


    /**
     * 追従型スクロールの検知実装
     * 当該行（変更のトリガーとなる記事）の行数を出す
     * */
    protected int calcFaLineNumber(int position) {
        int result = 0;
        int adMove = 0;

        // 先頭10行は算出対象外
        if (position <= 10){
            return result;
        }
        // Positions up to 10 give 0. Past that, the offset from 10 is split into cycles of 11, and
        // a remainder above 4 drops by one. For example, position 16 gives 6, which becomes 5,
        // plus 0, so 5; position 25 gives remainder 4 plus 8, so 12.
        int remainder = (position - 10) % 11;
        // 剰余が4を超える場合は1行詰める
        if (remainder > 4) {
            remainder -= 1;
        }
        adMove = (position - 10) / 11 * 8;
        result = remainder + adMove;

        return result;
    }

    /**
     * Lite用追従型スクロールの検知実装
     * 当該行（変更のトリガーとなる記事）の行数を出す
     * */
    protected int calcLiteFaLineNumber(int position) {
        int result = 0;
        int adMove = 0;

        // 先頭10行は算出対象外
        if (position <= 10){
            return result;
        }
        // Cycles of 10 positions, each adding 8 per full cycle. For example, position 23 gives 13:
        // remainder 3 plus 8, so 11.
        adMove = (position - 10) / 10 * 8;
        result = (position - 10) % 10 + adMove;

        return result;
    }

    /**
     * 通常用のレイアウト設定
     * */
    @Override
    protected void setNormalLayout() {
        // Both load-more listeners are removed before the normal one is added, so repeated
        // switches leave only one listener attached.
        super.setNormalLayout();
        mRecyclerView.setAdapter(mFullAdapter);
        mRecyclerView.setLayoutManager(normalLayoutManager);
        mRecyclerView.removeOnScrollListener(liteLoadMoreListener);
        mRecyclerView.removeOnScrollListener(normalLoadMoreListener);
        mRecyclerView.addOnScrollListener(normalLoadMoreListener);
    }

    /**
     * Lite用のレイアウト設定
     * */
    @Override
    protected void setLiteLayout() {
        super.setLiteLayout();
        // Lite mode hides the bottom progress and swaps in its own adapter, layout manager and
        // load-more listener.
        mBottomProgressLayout.setVisibility(View.GONE);
        mRecyclerView.setAdapter(mLiteAdapter);
        mRecyclerView.setLayoutManager(liteLayoutManager);
        mRecyclerView.removeOnScrollListener(normalLoadMoreListener);
        mRecyclerView.removeOnScrollListener(liteLoadMoreListener);
        mRecyclerView.addOnScrollListener(liteLoadMoreListener);

    }

    /**
     * 「もっと見る」押下時のスクロール先の記事位置
     * */
    @Override
    protected int getReadMoreScrollToArticlePosition() {
        // Fixed target position for the read-more scroll in these fragments.
        return 12;
    }


    /**
     * Lite用のアイテムタイプ
     * */
    protected int getViewTypeFirstLite(int position) {
        int viewTypeLite;

        // Positions 0 and 1 are MEDIUM, 9 is GENRE_LIST, and every other position is
        // SMALL_NO_IMAGE.
        switch(position) {
            case 0:
            case 1:
                viewTypeLite = UqConstants.VIEW_TYPE_MEDIUM;
                break;
            case 9:
                viewTypeLite = UqConstants.VIEW_TYPE_GENRE_LIST;
                break;
            default:
                viewTypeLite = UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;
                break;
        }
        return viewTypeLite;
    }

}
