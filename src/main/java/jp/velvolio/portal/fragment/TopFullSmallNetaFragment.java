/*
 * Builds one tab of a top screen that shows a single article category, in either a two-column grid
 * (normal mode) or a single-column list (lite mode), over a RecyclerView. On view creation the
 * fragment wires the RecyclerView and calls setupLayout, which creates the adapter, layout manager
 * and end-of-scroll listener for each mode. The build methods fill each mode's list from
 * top-article and genre results cached on the application object. Scrolling to the end calls
 * requestArticlesGenre, which fetches the next page with Retrofit, appends rows to both lists and
 * notifies only the current mode's adapter. Analytics events are sent on clicks, and taps open a
 * WebView page.
 */
package jp.velvolio.portal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import jp.velvolio.portal.ContentsType;
import jp.velvolio.portal.R;
import jp.velvolio.portal.TopFullSmallNetaEndScrollListener;
import jp.velvolio.portal.TopLiteEndScrollListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.adapter.TopFullSmallNetaRecyclerAdapter;
import jp.velvolio.portal.adapter.TopLiteSmallNetaRecyclerAdapter;
import jp.velvolio.portal.api.ApiArticlesGenre;
import jp.velvolio.portal.api.ApiArticlesGenreResult;
import jp.velvolio.portal.api.ApiArticlesTop;
import jp.velvolio.portal.api.ApiArticlesTopCategories;
import jp.velvolio.portal.api.ApiInterface;
import jp.velvolio.portal.component.HorizontalPaddingItemDecoration;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.LogUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopFullSmallNetaFragment extends TopFullFragment {

    // トップ記事結果内のコネタカテゴリの位置
    private static final int CATEGORY_SMALL_NETA = 4;

    // ログ表示用タグ
    private static final String TAG = "TopFullSmallNetaFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the superclass is discarded; this fragment inflates its own layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top_small_neta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup is given the view's context ahead of the following lines, which read mContext.
        setup(view.getContext());
        uqApplication = (UqApplication)mContext.getApplicationContext();
        mRecyclerView = view.findViewById(R.id.topFullSmallNetaRecyclerView);
        mRecyclerView.addOnScrollListener(new HeaderScrollListener());
        mRecyclerView.setOnFlingListener(new HeaderFlingListener());
        mRecyclerView.addItemDecoration(new HorizontalPaddingItemDecoration(mContext));
        mRecyclerView.setHasFixedSize(true);
        mBottomProgressLayout = view.findViewById(R.id.bottomProgressLayout);

        // Runs last, after mRecyclerView and mBottomProgressLayout are assigned.
        setupLayout();
    }

    /**
     * カテゴリー別記事本文リスト取得API(articles/genre)の非同期リクエスト
     * @param offset   開始位置
     * @param limit    件数
     */
    private void requestArticlesGenre(int genreId, int blockId, final int offset, final int limit) {
        // Marks loading before building the client. The request ends through finishRequest in
        // every callback path.
        apiLoading(true);

        // A fresh OkHttpClient and Retrofit instance are built on each call, with mInterceptor
        // added to the shared builder settings. The Call is kept in the request field.
        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        final OkHttpClient client = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        request = service.getArticlesGenre(genreId, blockId, offset, limit);
        request.enqueue(new Callback<ApiArticlesGenre>() {
            @Override
            public void onResponse(Call<ApiArticlesGenre> call, Response<ApiArticlesGenre> response) {
                // When finishRequest returns true, the response is dropped and only the bottom
                // loading state is cleared.
                if (finishRequest()) {
                    finishOnMoreLoading();
                    return;
                }

                // The current mode's list size is captured before anything is added, so it becomes
                // the start of the inserted range reported to the adapter.
                int itemPosition = getListDataSize(isNormalMode());
                int itemCount = 0;

                // API呼び出し成功、レスポンス有り
                if (response.isSuccessful()) {

                    ApiArticlesGenre responseBody = response.body();
                    if (responseBody != null) {
                        // 戻ってきた記事があった場合
                        if (responseBody.hasResults(limit)) {
                            // The stored genre results are what onLoadMore later measures with
                            // size() to compute the next offset.
                            uqApplication.setApiArticlesGenreResultSmallNeta(responseBody.getResult());
                            // リスト設定
                            setNormalArticlesGenreData(responseBody.getResult(), true, ContentsType.SMALLNETA);
                            // Both the normal and lite lists receive the same page, whatever the
                            // current mode.
                            setLiteArticlesGenreData(responseBody.getResult(), false, ContentsType.SMALLNETA);

                            // スクロールイベント用
                            int page = offset/limit + 1;
                            addScrollEventListItem(String.format(Locale.getDefault(), "コネタ_%02d", page), true);
                            addScrollEventListItem(String.format(Locale.getDefault(), "[Lite]コネタ_%02d", page), false);
                            // The rows added to the current mode's list, ads and scroll event row included.
                            itemCount = getListDataSize(isNormalMode()) - itemPosition;

                        } else { // 戻ってきた記事数が０件の場合

                            setAllGenreArticleLoadComplete(true);

                            // 著作権を追加
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, true);
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, false);

                            // 追加項目数は1
                            itemCount = 1;
                        }

                    }

                } else {
                    // On an HTTP error nothing is added; itemCount stays 0, so no adapter is
                    // notified. A null body on success likewise adds nothing.
                    LogUtils.e(TAG, "error_code:" + response.code());

                    finishOnMoreLoading();
                }

                // Only the adapter for the visible mode is notified, and only when rows were
                // actually added.
                if (isNormalMode()) {
                    if (mFullAdapter != null && itemCount > 0) {
                        mFullAdapter.notifyItemRangeInserted(itemPosition, itemCount);
                    }
                } else {
                    if (mLiteAdapter != null && itemCount > 0) {
                        mLiteAdapter.notifyItemRangeInserted(itemPosition, itemCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiArticlesGenre> call, Throwable throwable) {
                // Network or conversion failure: the request is closed and the bottom loading
                // state is cleared, with no list changes.
                LogUtils.e(TAG, "Failed to request");

                finishRequest();
                finishOnMoreLoading();
            }
        });
    }

    @Override
    protected int getItemPosition() {
        // Supplies the position associated with ContentsType.SMALLNETA.
        return ContentsType.SMALLNETA.getItemPosition();
    }

    @Override
    protected void buildNormalData() {
        // Builds the normal list from cached data only when the guard allows it. The top block
        // comes first, then any cached genre results.
        if (needToSetArticlesToListForNormal()) {
            ApiArticlesTop apiArticlesTop = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> apiArticlesGenreResultSmallNeta = uqApplication.getApiArticlesGenreResultSmallNeta();

            // カテゴリーリストの生成 結果用
            if (isNotEmptyArticles(apiArticlesTop)) {

                // カテゴリリストセット
                List<ApiArticlesTopCategories> apiArticlesTopCategoriesList = apiArticlesTop.result.get(CATEGORY_SMALL_NETA).categories;
                // Header row carrying the first category's genre id, which the genre-list click
                // later uses to build its URL.
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_small_neta_list_text), apiArticlesTopCategoriesList.get(0).genre.id, true);

                // 記事リストセット
                setArticlesTopData(apiArticlesTopCategoriesList.get(0).articles, true, ContentsType.SMALLNETA);

                // スクロールイベント用
                addScrollEventListItem("コネタ_TOP下", true);
            }

            // カテゴリーリストの生成 リスト用
            if (!apiArticlesGenreResultSmallNeta.isEmpty()) {
                // Cached genre results from earlier paging are restored after the top block,
                // followed by the first page's scroll-event row.
                setNormalArticlesGenreData(apiArticlesGenreResultSmallNeta, true, ContentsType.SMALLNETA);
                addScrollEventListItem("コネタ_01", true);
            }
        }
    }

    @Override
    protected void buildLiteData() {
        // Lite counterpart of buildNormalData. It uses the same cached sources and order, but
        // writes to the lite list with a different header text resource.
        if (needToSetArticlesToListForLite()) {
            ApiArticlesTop apiArticlesTop = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> apiArticlesGenreResultSmallNeta = uqApplication.getApiArticlesGenreResultSmallNeta();

            // カテゴリーリストの生成 結果用
            if (isNotEmptyArticles(apiArticlesTop)) {

                // カテゴリリストセット
                List<ApiArticlesTopCategories> apiArticlesTopCategoriesList = apiArticlesTop.result.get(CATEGORY_SMALL_NETA).categories;
                // The false flag routes this header into the lite list.
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), apiArticlesTopCategoriesList.get(0).genre.id, false);

                // 記事リストセット
                setLiteArticlesTopData(apiArticlesTopCategoriesList.get(0).articles, false, ContentsType.SMALLNETA);

                // スクロールイベント用
                addScrollEventListItem("[Lite]コネタ_TOP下", false);
            }

            // カテゴリーリストの生成 リスト用
            if (!apiArticlesGenreResultSmallNeta.isEmpty()) {
                // Restores cached genre results into the lite list, marked as page 01.
                setLiteArticlesGenreData(apiArticlesGenreResultSmallNeta, false, ContentsType.SMALLNETA);
                addScrollEventListItem("[Lite]コネタ_01", false);
            }
        }
    }

    /**
     * Each piece is created once and reused across calls, since every block is skipped when its
     * field is already set.
     */
    @Override
    protected void setupNormalLayout() {
        // コネタ＞　カテゴリーアダプタの作成
        if (mFullAdapter == null) {
            // The adapter is built over normalArticlesCommonListData, the list that the build and
            // request methods append to.
            mFullAdapter = new TopFullSmallNetaRecyclerAdapter(mContext, normalArticlesCommonListData) {
                @Override
                protected void onArticlesClicked(TopArticlesCommonListItem data, int position) {
                    String label = null;
                    // Positions 0 to 7 are reported as top rows numbered from 1; for example,
                    // position 3 becomes "4行目". Later positions take their row number from
                    // calcFaLineNumber.
                    if (position >= 0 && position <= 7) {

                        // コネタ_TOP下
                        label = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(mContext).selectContentFAEvent(
                                "UQTop【NewsTOP_コネタ】",
                                data.getTitle(),
                                label);
                    } else {
                        // コネタ
                        label = String.valueOf(calcFaLineNumber(position)) + "行目";
                        FAUtils.instance(mContext).selectContentFAEvent(
                                "UQTop【NewsGenre_コネタ】",
                                data.getTitle(),
                                label);
                    }

                    // In both branches the article URL is passed through getLiteModeParameter
                    // before opening.
                    openWebViewPage(getLiteModeParameter(data.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem data, int position) {
                    // FA
                    FAUtils.instance(mContext).selectContentFAEvent(
                            "UQlifeTop",
                            "NewsTOP_コネタ",
                            data.getTitle());

                    // For example, genre id 12 yields the article base URL followed by
                    // "/genre/12".
                    String url = getString(R.string.url_article_base) + "/genre/" + data.getGenreId();
                    openWebViewPage(getLiteModeParameter(url));
                }
            };
        }

        // ビュータイプ1の項目は1列分、それ以外は2列分(全幅)で表示
        if (normalLayoutManager == null) {
            // The grid has two spans. VIEW_TYPE_MEDIUM rows take one span, so two of them sit side
            // by side; every other row takes both spans.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mFullAdapter.getItemViewType(position) != UqConstants.VIEW_TYPE_MEDIUM ? 2 : 1;
                }
            });
            normalLayoutManager = gridLayoutManager;
        }

        if (normalLoadMoreListener == null) {
            // The cast matches the GridLayoutManager created above. It would fail if
            // normalLayoutManager were assigned some other type elsewhere.
            normalLoadMoreListener = new TopFullSmallNetaEndScrollListener((GridLayoutManager) normalLayoutManager) {
                @Override
                public void onLoadMore() {
                    // 全てのカテゴリーが終端に達しているか
                    if (!canLoadMore()) {
                        return;
                    }

                    // The bottom progress is shown before the request. The callbacks, or the catch
                    // below, clear it through finishOnMoreLoading.
                    showBottomProgress();
                    try {
                        // Requests 8 articles at offset cached-count + 8. For example, with 8
                        // cached results the offset is 16. The genre and block ids come from the
                        // cached top articles, and a missing entry there throws into the catch.
                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_SMALL_NETA).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id,
                                uqApplication.getApiArticlesGenreResultSmallNeta().size() + 8,
                                8);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // No request was sent, so the progress is hidden and loading ends here.
                        finishRequest();
                        finishOnMoreLoading();
                    }
                }
            };
        }
    }


    @Override
    protected void setupLiteLayout() {
        if (mLiteAdapter == null) {
            // The adapter is built over liteArticlesCommonListData, the list filled by
            // buildLiteData and by each response.
            mLiteAdapter = new TopLiteSmallNetaRecyclerAdapter(mContext, liteArticlesCommonListData) {
                @Override
                protected void onLiteArticlesClicked(TopArticlesCommonListItem data, int position) {
                    String label = null;
                    // Same split as the normal list: positions 0 to 7 are top rows numbered from
                    // 1, and later rows are numbered by calcLiteFaLineNumber.
                    if (position >= 0 && position <= 7) {

                        // コネタ_TOP下
                        label = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(mContext).selectContentFAEvent(
                                "[Lite]UQTop【NewsTOP_コネタ】",
                                data.getTitle(),
                                label);
                    } else { // コネタ

                        // Row number for articles past the first eight in the lite list.
                        label = String.valueOf(calcLiteFaLineNumber(position)) + "行目";
                        FAUtils.instance(mContext).selectContentFAEvent(
                                "[Lite]UQTop【NewsGenre_コネタ】",
                                data.getTitle(),
                                label);
                    }

                    openWebViewPage(getLiteModeParameter(data.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem data, int position) {
                    // FA
                    FAUtils.instance(mContext).selectContentFAEvent(
                            "[Lite]UQlifeTop",
                            "NewsTOP_コネタ",
                            data.getTitle());

                    // Same URL shape as the normal list, for example base + "/genre/12". It is
                    // opened as built.
                    String url = getString(R.string.url_article_base) + "/genre/" + data.getGenreId();
                    openWebViewPage(url);
                }
            };
        }

        if (liteLayoutManager == null) {
            // Lite mode is a single vertical column, so it needs no span lookup.
            liteLayoutManager = new LinearLayoutManager(mContext);
        }

        if (liteLoadMoreListener == null) {
            // The cast relies on liteLayoutManager being the LinearLayoutManager created just
            // above.
            liteLoadMoreListener = new TopLiteEndScrollListener((LinearLayoutManager) liteLayoutManager) {
                @Override
                public void onLoadMore() {
                    // 全てのカテゴリーが終端に達しているか
                    if (!canLoadMore()) {
                        return;
                    }

                    showBottomProgress();
                    try {
                        // The paging parameters are the same as in normal mode: the genre and
                        // block from the cached top articles, offset cached-count + 8, and limit
                        // 8. The response fills both lists.
                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_SMALL_NETA).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id,
                                uqApplication.getApiArticlesGenreResultSmallNeta().size() + 8,
                                8);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // No request was sent, so the progress is hidden and loading ends here.
                        finishRequest();
                        finishOnMoreLoading();
                    }
                }
            };
        }
    }
}
