/*
 * Shows the entertainment category of the top page as a scrolling list in two modes: a normal mode
 * on a 6-span grid and a lite mode on a 2-span grid. Each mode has its own adapter, row list, grid
 * layout manager and load-more listener, built lazily and reused. Rows are first built from top
 * and genre results cached on the application object. Scrolling to the end requests the next page
 * of genre articles with Retrofit. Each response is appended to both row lists, but only the
 * adapter of the current mode is told which range was inserted.
 */
package jp.velvolio.portal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;
import java.util.Locale;

import jp.velvolio.portal.ContentsType;
import jp.velvolio.portal.R;
import jp.velvolio.portal.TopFullEntertainmentEndScrollListener;
import jp.velvolio.portal.TopLiteEndScrollListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.adapter.TopFullEntertainmentRecyclerAdapter;
import jp.velvolio.portal.adapter.TopLiteEntertainmentRecyclerAdapter;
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

/**
 * 芸能フラグメント
 *
 */
public class TopFullEntertainmentFragment extends TopFullFragment {

    private static final String TAG = "TopFullEntertainmentFragment";
    /** 芸能 */
    private static final int CATEGORY_ENTERTAINMENT = 2;

    /**
     * The view returned by the superclass call is not used; this fragment inflates and returns its
     * own entertainment layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top_entertainment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup runs before mContext is read on the next line, so this order has to stay.
        setup(view.getContext());

        // The application object holds the cached top and genre results that the build methods and
        // load-more listeners read.
        uqApplication = (UqApplication) mContext.getApplicationContext();

        mRecyclerView = view.findViewById(R.id.topFullEntertainmentRecyclerView);
        // Scroll and fling events go to the header listeners as well as to the load-more listener
        // that setNormalLayout or setLiteLayout adds later.
        mRecyclerView.addOnScrollListener(new HeaderScrollListener());
        mRecyclerView.setOnFlingListener(new HeaderFlingListener());

        mRecyclerView.addItemDecoration(new HorizontalPaddingItemDecoration(mContext));
        mRecyclerView.setHasFixedSize(true);

        // mBottomProgressLayout is looked up before setupLayout, because setLiteLayout changes its
        // visibility.
        mBottomProgressLayout = view.findViewById(R.id.bottomProgressLayout);
        setupLayout();

    }

    /**
     * その他の記事取得
     *
     */
    private void requestArticlesGenre(int id, int block, final int offset, final int limit) {

        // A new OkHttp client and Retrofit instance are built on every call, and mInterceptor adds
        // the auth, API key, User-Agent and Accept headers to each request.
        apiLoading(true);

        OkHttpClient.Builder builder = createOkHttpClientBuilder();
        builder.addInterceptor(mInterceptor);
        OkHttpClient client = builder.build();
        //Retrofitビルダー
        Retrofit retrofit = new Retrofit.Builder()
            //ベースサーバーURL
                .baseUrl(getString(R.string.url_api_base))
            //JSONで帰ってくるのでJsonデータに変換
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        //インタフェース取得
        ApiInterface serviceApi = retrofit.create(ApiInterface.class);
        //ジャンル記事取得
        request = serviceApi.getArticlesGenre(id, block, offset, limit);
        //リクエストをキューに追加し、通信実行
        request.enqueue(new Callback<ApiArticlesGenre>() {

            // Every path through this callback calls finishRequest first; when it returns true the
            // response is dropped, loading ends and no rows are added.
            public void onResponse(Call<ApiArticlesGenre> call,
                                   Response<ApiArticlesGenre> response) {
                if (finishRequest()) {
                    finishOnMoreLoading();
                    return;
                }

                //追加前のリストサイズを保持し、追加分のみ通知する
                int beforeListSize = getListDataSize(isNormalMode());
                int addListSize = 0;

                if (response.isSuccessful()) {

                    ApiArticlesGenre apiArticlesGenre = response.body();

                    if (apiArticlesGenre != null) {

                        // Both lists get the new page whatever the current mode, so a later mode
                        // switch shows the same articles in either layout.
                        if (apiArticlesGenre.hasResults(limit)) {
                            uqApplication.setApiArticlesGenreResultEntertainment(apiArticlesGenre.getResult());

                            //リストに項目追加　（アーティクルズデータ取得）
                            setNormalArticlesGenreData(apiArticlesGenre.getResult(), true, ContentsType.ENTERTAINMENT);
                            setLiteArticlesGenreData(apiArticlesGenre.getResult(), false, ContentsType.ENTERTAINMENT);

                            //追従型スクロールの切り替わり行の設定
                            int currentPage = offset / limit + 1;
                            // The page number comes from offset and limit: offset 16 with limit 8
                            // gives page 3, so the labels end in _03.
                            addScrollEventListItem(String.format(Locale.getDefault(), "芸能_%02d", currentPage), true);
                            addScrollEventListItem(String.format(Locale.getDefault(), "[Lite]芸能_%02d", currentPage), false);
                            // The rows added to the current mode's list, ads and scroll event row included.
                            addListSize = getListDataSize(isNormalMode()) - beforeListSize;
                        } else {
                            setAllGenreArticleLoadComplete(true);
                            // コピーライトを表示する
                            addListSize = 1;
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, true);
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, false);
                        }

                    }
                } else {
                    // On an HTTP error only the status code is logged and no rows are added, so
                    // the notification below is skipped.
                    LogUtils.e(TAG, "error_code:" + response.code());
                    finishOnMoreLoading();

                }
                // Only the visible adapter is notified, starting at the old size. Example: a
                // normal list of 40 rows gets 8 articles, 2 ads and 1 scroll row, giving
                // notifyItemRangeInserted(40, 11).
                if (isNormalMode()) {
                    if (null != mFullAdapter && addListSize > 0) {
                        mFullAdapter.notifyItemRangeInserted(beforeListSize, addListSize);
                    }
                } else {
                    if (null != mLiteAdapter && addListSize > 0) {
                        mLiteAdapter.notifyItemRangeInserted(beforeListSize, addListSize);
                    }
                }

            }


            // On a transport failure no rows change; the request state and the bottom loading are
            // both closed.
            public void onFailure(Call<ApiArticlesGenre> call, Throwable t) {
                LogUtils.e(TAG, "Failed to request");
                finishRequest();
                finishOnMoreLoading();
            }

        });
    }

    /**
     * The position comes from ContentsType.ENTERTAINMENT, so it matches the shared content
     * ordering.
     */
    @Override
    protected int getItemPosition() {
        return ContentsType.ENTERTAINMENT.getItemPosition();
    }

    /**
     * Runs only when needToSetArticlesToListForNormal allows it. It adds a genre header row, the
     * top articles with their ads and a scroll row, then any cached genre results. The first
     * category in the top data must exist, and the cached genre list must not be null.
     */
    @Override
    protected void buildNormalData() {
        if (needToSetArticlesToListForNormal()) {
            ApiArticlesTop top = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> results = uqApplication.getApiArticlesGenreResultEntertainment();

            if (isNotEmptyArticles(top)) {
                List<ApiArticlesTopCategories> categories = top.result.get(CATEGORY_ENTERTAINMENT).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_entertainment_list_text), categories.get(0).genre.id, true);
                setArticlesTopData(categories.get(0).articles, true, ContentsType.ENTERTAINMENT);

                //追従型スクロールの設定
                addScrollEventListItem("芸能_TOP下", true);
            }

            if (!results.isEmpty()) {
                //リストに項目追加
                setNormalArticlesGenreData(results, true, ContentsType.ENTERTAINMENT);

                addScrollEventListItem("芸能_01", true);
            }

        }
    }

    /**
     * Lite counterpart of buildNormalData. It uses a different header string, lite top data
     * without the large ad, and lite genre rows.
     */
    @Override
    protected void buildLiteData() {
        if (needToSetArticlesToListForLite()) {
            ApiArticlesTop top = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> results = uqApplication.getApiArticlesGenreResultEntertainment();

            if (isNotEmptyArticles(top)) {

                List<ApiArticlesTopCategories> categories = top.result.get(CATEGORY_ENTERTAINMENT).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), categories.get(0).genre.id, false);
                setLiteArticlesTopData(categories.get(0).articles, false, ContentsType.ENTERTAINMENT);
                addScrollEventListItem("[Lite]芸能_TOP下", false);
            }
            if (!results.isEmpty()) {
                setLiteArticlesGenreData(results, false, ContentsType.ENTERTAINMENT);
                addScrollEventListItem("[Lite]芸能_01", false);
            }

        }
    }

    /**
     * Adapter, layout manager and listener are each created only when null, so calling this again
     * keeps the existing instances and their row list.
     */
    @Override
    protected void setupNormalLayout() {
        if (mFullAdapter == null) {
            mFullAdapter = new TopFullEntertainmentRecyclerAdapter(
                    mContext, normalArticlesCommonListData) {

                @Override
                protected void onArticlesClicked(TopArticlesCommonListItem item, int position) {
                    String faLabel;
                    // Rows 0 to 7 are reported under NewsTOP as position + 1, so position 5
                    // becomes 6行目; later rows use calcFaLineNumber under NewsGenre.
                    if (0 <= position && position <= 7) {
                        faLabel = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("UQTop【NewsTOP_芸能】", item.getTitle(), faLabel);
                    } else {
                        faLabel = String.valueOf(calcFaLineNumber(position)) + "行目";
                        FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("UQTop【NewsGenre_芸能】", item.getTitle(), faLabel);
                    }
                    // Normal-mode article clicks open the URL after getLiteModeParameter has
                    // processed it.
                    openWebViewPage(getLiteModeParameter(item.getUrl()));
                }

                // Genre clicks log an event and open the genre page, built as the article base URL
                // plus /genre/ and the id; genre id 12 gives base/genre/12.
                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("UQlifeTop", "NewsTOP_芸能", item.getTitle());
                    String url = getString(R.string.url_article_base) + "/genre/" + item.getGenreId();
                    openWebViewPage(getLiteModeParameter(url));
                }

            };
        }

        if (normalLayoutManager == null) {
            // Six spans let two MEDIUM rows (3 each) or three FIRST_BOTTOM_MEDIUM rows (2 each)
            // share a row; every other type spans the full width.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup reads mFullAdapter, which is created above before this layout
                    // manager exists.
                    int viewType = mFullAdapter.getItemViewType(position);

                    switch (viewType) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 3;
                        case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                            return 2;
                        default:
                            break;
                    }
                    return 6;
                }
            });
            normalLayoutManager = layoutManager;
        }

        if (normalLoadMoreListener == null) {
            normalLoadMoreListener = new TopFullEntertainmentEndScrollListener((GridLayoutManager) normalLayoutManager) {
                @Override
                public void onLoadMore() {
                    // canLoadMore gates every load, so a request already in flight or a finished
                    // list sends nothing.
                    if(!canLoadMore()) {
                        return;
                    }

                    showBottomProgress();
                    try {
                        // Requests 8 articles starting at the cached genre count plus 8. With 16
                        // cached results the offset is 24, which the response labels as page 4. A
                        // missing top result or an empty category list makes this chain throw, and
                        // the catch below handles that.
                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_ENTERTAINMENT).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id, uqApplication.getApiArticlesGenreResultEntertainment().size() + 8, 8);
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

    /**
     * Same lazy setup as normal mode, but on a 2-span grid with lite adapter types.
     */
    @Override
    protected void setupLiteLayout() {
        if (mLiteAdapter == null) {
            // アダプターを初期化する
            mLiteAdapter = new TopLiteEntertainmentRecyclerAdapter(mContext, liteArticlesCommonListData) {
                @Override
                protected void onLiteArticlesClicked(TopArticlesCommonListItem item, int position) {
                    String faLabel;
                    // Same split as normal mode: rows 0 to 7 under NewsTOP, later rows through
                    // calcLiteFaLineNumber.
                    if (0 <= position && position <= 7) {
                        faLabel = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("[Lite]UQTop【NewsTOP_芸能】", item.getTitle(), faLabel);
                    } else {
                        faLabel = String.valueOf(calcLiteFaLineNumber(position)) + "行目";
                        FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("[Lite]UQTop【NewsGenre_芸能】", item.getTitle(), faLabel);
                    }
                    // Lite article clicks open the item URL unchanged, while lite genre clicks
                    // still go through getLiteModeParameter.
                    openWebViewPage(item.getUrl());
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    FAUtils.instance(TopFullEntertainmentFragment.this.mContext).selectContentFAEvent("[Lite]UQlifeTop", "NewsTOP_芸能", item.getTitle());
                    String url = getString(R.string.url_article_base) + "/genre/" + item.getGenreId();
                    openWebViewPage(getLiteModeParameter(url));
                }

            };
        }
        if (liteLayoutManager == null) {
            // In the 2-span grid, MEDIUM rows sit side by side at one span each and every other
            // type fills the row.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mLiteAdapter.getItemViewType(position);

                    switch (viewType) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 1;
                        default:
                            break;
                    }
                    return 2;
                }
            });
            liteLayoutManager = layoutManager;
        }

        if (liteLoadMoreListener == null) {
            // The cast works because GridLayoutManager is a subclass of LinearLayoutManager.
            liteLoadMoreListener = new TopLiteEndScrollListener((LinearLayoutManager) liteLayoutManager) {
                @Override
                public void onLoadMore() {

                    if(!canLoadMore()) {
                        return;
                    }

                    showBottomProgress();
                    try {
                        // Uses the same offset and limit as normal mode, so both modes page
                        // through the same cached genre count.
                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_ENTERTAINMENT).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id, uqApplication.getApiArticlesGenreResultEntertainment().size() + 8, 8);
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
