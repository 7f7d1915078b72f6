/*
 * Shows the sports tab of the top screen as a RecyclerView in either a normal (full) or a lite
 * mode, each with its own list, adapter, grid layout manager and end-of-scroll listener. The lists
 * are filled from data cached on UqApplication: first the first category of the sports entry in
 * the top articles, then the stored sports genre results. Scrolling to the end calls
 * requestArticlesGenre, which fetches the next page of genre articles through Retrofit, appends it
 * to both lists and notifies only the adapter of the mode in use. Article and genre clicks log an
 * FAUtils event and then open a web view.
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
import jp.velvolio.portal.TopFullSportsEndScrollListener;
import jp.velvolio.portal.TopLiteEndScrollListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.adapter.TopFullSportsRecyclerAdapter;
import jp.velvolio.portal.adapter.TopLiteSportsRecyclerAdapter;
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
 * Sports variant of TopFullFragment; the inherited fields (mContext, uqApplication, adapters,
 * layout managers, listeners, request) are created or set by the overrides below.
 */
public class TopFullSportsFragment extends TopFullFragment {
    private static final String TAG = "TopFullSportsFragment";
    /**
     * Index of the entry in the cached top articles' result list that this fragment reads; every
     * use then takes categories.get(0) of that entry.
     */
    private static final int CATEGORY_SPORTS = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the parent is not used; this fragment returns its own sports layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top_sports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before mContext is read on the next line and in the view setup below.
        setup(view.getContext());

        // The application object holds the cached top and sports genre data that the build methods
        // and the load-more listeners read.
        uqApplication = (UqApplication) mContext.getApplicationContext();

        mRecyclerView = view.findViewById(R.id.topFullSportsRecyclerView);
        mRecyclerView.addOnScrollListener(new HeaderScrollListener());
        mRecyclerView.setOnFlingListener(new HeaderFlingListener());
        mRecyclerView.addItemDecoration(new HorizontalPaddingItemDecoration(mContext));
        // Item changes do not change the RecyclerView's own size, so it can skip a full relayout
        // when rows are inserted.
        mRecyclerView.setHasFixedSize(true);

        // スクロールの時,プログラスバーを表示する
        mBottomProgressLayout = view.findViewById(R.id.bottomProgressLayout);

        // Inherited setup that goes on from the view prepared above; the mode-specific work is in
        // setupNormalLayout and setupLiteLayout below.
        setupLayout();
    }

    @Override
    protected int getItemPosition() {
        // Position of the sports tab, taken from ContentsType.
        return ContentsType.SPORTS.getItemPosition();
    }

    @Override
    protected void buildNormalData() {
        // Only fills the normal list when the parent reports that it needs articles; otherwise the
        // list is left as it is.
        if (needToSetArticlesToListForNormal()) {
            ApiArticlesTop apiArticlesTop = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> apiArticlesGenreResult = uqApplication.getApiArticlesGenreResultSports();

            // Adds, in order, a genre-list header row carrying the first category's genre id, that
            // category's articles, then a scroll event row. The true flag sends each row to the
            // normal list.
            if (isNotEmptyArticles(apiArticlesTop)) {
                List<ApiArticlesTopCategories> categories = apiArticlesTop.result.get(CATEGORY_SPORTS).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_sports_list_text), categories.get(0).genre.id, true);
                setArticlesTopData(categories.get(0).articles, true, ContentsType.SPORTS);
                addScrollEventListItem("スポーツ_TOP下", true);
            }
            // Genre results already stored on the application come after the top articles,
            // followed by the "スポーツ_01" scroll event row.
            if (!apiArticlesGenreResult.isEmpty()) {
                setNormalArticlesGenreData(apiArticlesGenreResult, true, ContentsType.SPORTS);
                addScrollEventListItem("スポーツ_01", true);
            }
        }
    }

    @Override
    protected void buildLiteData() {
        // Same order as buildNormalData, but every row goes to the lite list (flag false) and uses
        // the lite setters and "[Lite]" labels.
        if (needToSetArticlesToListForLite()) {
            ApiArticlesTop apiArticlesTop = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> apiArticlesGenreResult = uqApplication.getApiArticlesGenreResultSports();

            if (isNotEmptyArticles(apiArticlesTop)) {
                List<ApiArticlesTopCategories> categories = apiArticlesTop.result.get(CATEGORY_SPORTS).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), categories.get(0).genre.id, false);
                setLiteArticlesTopData(categories.get(0).articles, false, ContentsType.SPORTS);
                addScrollEventListItem("[Lite]スポーツ_TOP下", false);
            }

            if (!apiArticlesGenreResult.isEmpty()) {
                setLiteArticlesGenreData(apiArticlesGenreResult, false, ContentsType.SPORTS);
                addScrollEventListItem("[Lite]スポーツ_01", false);
            }
        }
    }

    @Override
    protected void setupNormalLayout() {
        // 各ビュー作成
        if (mFullAdapter == null) {
            // Created once and kept in mFullAdapter; the click callbacks log an analytics event
            // and then open a page.
            mFullAdapter = new TopFullSportsRecyclerAdapter(mContext, normalArticlesCommonListData) {
                @Override
                protected void onArticlesClicked(TopArticlesCommonListItem item, int position) {
                    String label;

                    // Positions 0 to 7 are reported as rows 1 to 8 under the sports top category.
                    // Later positions are reported under the sports genre category, with the row
                    // from calcFaLineNumber.
                    if (position >= 0 && position <= 7) {
                        // For example, position 0 gives "1行目" and position 7 gives "8行目".
                        label = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                                "UQTop【NewsTOP_スポーツ】",
                                item.getTitle(),
                                label
                        );
                    } else {
                        label = String.valueOf(calcFaLineNumber(position)) + "行目";
                        FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                                "UQTop【NewsGenre_スポーツ】",
                                item.getTitle(),
                                label
                        );
                    }
                    // The article URL passes through getLiteModeParameter before it is opened.
                    openWebViewPage(getLiteModeParameter(item.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                            "UQlifeTop",
                            "NewsTOP_スポーツ",
                            item.getTitle()
                    );
                    // Genre page URL: the base article URL, then "/genre/", then the item's genre
                    // id. For example, genre id 12 gives base + "/genre/12".
                    String url = getString(R.string.url_article_base) +  "/genre/" + item.getGenreId();
                    openWebViewPage(getLiteModeParameter(url));
                }
            };
        }

        if (normalLayoutManager == null) {
            // 部品配置方法設定
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 6);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (mFullAdapter.getItemViewType(position)) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 3;
                        case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                            return 2;
                        default:
                            return 6;
                    }

                }
            });
            // Stored so the grid and its span lookup are built only on the first setup.
            normalLayoutManager = gridLayoutManager;
        }

        if (normalLoadMoreListener == null) {
            // スクロール時の追加読み込みイベント
            normalLoadMoreListener = new TopFullSportsEndScrollListener((GridLayoutManager) normalLayoutManager) {
                @Override
                public void onLoadMore() {
                    // Returns without requesting when the parent does not allow another load.
                    if (!canLoadMore()) return;

                    showBottomProgress();
                    try {

                        // Asks for 8 articles at an offset of the stored sports genre list size
                        // plus 8. For example, a stored list of 8 gives offset 16 and limit 8. Any
                        // exception thrown while reading the cached data lands in the catch below.
                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_SPORTS).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id,
                                uqApplication.getApiArticlesGenreResultSports().size() + 8,  // articleの表示数 + 8
                                8
                        );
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
        // 各ビュー作成
        if (mLiteAdapter == null) {
            // Lite counterpart of the adapter above, kept in mLiteAdapter and reading
            // liteArticlesCommonListData.
            mLiteAdapter = new TopLiteSportsRecyclerAdapter(mContext, liteArticlesCommonListData) {
                @Override
                protected void onLiteArticlesClicked(TopArticlesCommonListItem item, int position) {
                    String label;
                    // Positions 0 to 7 are reported as rows 1 to 8 under the lite sports top
                    // category. Later positions use calcLiteFaLineNumber.
                    if (position >= 0 && position <= 7) {
                        label = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                                "[Lite]UQTop【NewsTOP_スポーツ】",
                                item.getTitle(),
                                label
                        );
                    } else {
                        label = String.valueOf(calcLiteFaLineNumber(position)) + "行目";
                        FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                                "[Lite]UQTop【NewsGenre_スポーツ】",
                                item.getTitle(),
                                label
                        );
                    }

                    // As in normal mode, the article URL passes through getLiteModeParameter
                    // before it is opened.
                    openWebViewPage(getLiteModeParameter(item.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    FAUtils.instance(TopFullSportsFragment.this.mContext).selectContentFAEvent(
                            "[Lite]UQlifeTop",
                            "NewsTOP_スポーツ",
                            item.getTitle()
                    );
                    String url = getString(R.string.url_article_base) +  "/genre/" + item.getGenreId();
                    // Unlike the normal adapter, the lite genre click opens the built URL as it
                    // is, without getLiteModeParameter.
                    openWebViewPage(url);
                }
            };
        }

        if (liteLayoutManager == null) {

            // 部品配置方法設定
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (mLiteAdapter.getItemViewType(position)) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 1;
                        default:
                            return 2;
                    }
                }
            });
            liteLayoutManager = gridLayoutManager;
        }

        if (liteLoadMoreListener == null) {
            // スクロール時の追加読み込みイベント
            liteLoadMoreListener = new TopLiteEndScrollListener((LinearLayoutManager) liteLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!canLoadMore()) return;
                    showBottomProgress();
                    try {

                        requestArticlesGenre(
                                uqApplication.getApiArticlesTop().result.get(CATEGORY_SPORTS).categories.get(0).genre.id,
                                uqApplication.getApiArticlesTop().block_id,
                                uqApplication.getApiArticlesGenreResultSports().size()  + 8,  // articleの表示数 + 8
                                8
                        );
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
     * Fetches one page of genre articles asynchronously. apiLoading(true) is set first, then a new
     * OkHttp client with mInterceptor and a new Retrofit instance are built for each call. The
     * call is stored in request and enqueued, and every callback path runs finishRequest, except a
     * successful response with a null body.
     */
    private void requestArticlesGenre(int genreId, int blockId, final int offset, final int limit) {
        apiLoading(true);

        // リクエストを作成
        OkHttpClient.Builder builder = createOkHttpClientBuilder();
        // mInterceptor is added to each client built here, so every genre request passes through
        // it.
        builder.addInterceptor(mInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // API >> ジャンルの記事一覧取得
        request = apiInterface.getArticlesGenre(genreId, blockId, offset, limit);
        request.enqueue(new Callback<ApiArticlesGenre>() {
            @Override
            public void onResponse(Call<ApiArticlesGenre> call, Response<ApiArticlesGenre> response) {
                // When finishRequest returns true, the response is dropped: loading ends and
                // neither list changes.
                if (finishRequest()) {
                    finishOnMoreLoading();
                    return;
                }

                // Size of the current mode's list before anything is added; it becomes the start
                // of the inserted range.
                int beforeListSize = getListDataSize(isNormalMode());
                int addListSize = 0;

                if (response.isSuccessful()) {
                    ApiArticlesGenre apiArticlesGenre = response.body();
                    // A null body returns here, so neither list nor adapter changes.
                    if (apiArticlesGenre == null) return;

                    if (!apiArticlesGenre.hasResults(limit)) {
                        setAllGenreArticleLoadComplete(true);
                        // 取得記事が無くなったのでコピーライトを表示
                        addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, true);
                        addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, false);
                        addListSize = 1;
                    } else {
                        // Stores the new page on the application, so the next load-more computes
                        // its offset from this page's size.
                        uqApplication.setApiArticlesGenreResultSports(apiArticlesGenre.getResult());
                        // The page goes into both lists, so each mode holds the same articles
                        // whichever one is showing.
                        setNormalArticlesGenreData(apiArticlesGenre.getResult(), true, ContentsType.SPORTS);
                        setLiteArticlesGenreData(apiArticlesGenre.getResult(), false, ContentsType.SPORTS);

                        // Page number for the scroll event label, using integer division. For
                        // example, a stored list of 8 gives offset 16 and limit 8, so currentPage is 3
                        // and the labels are "スポーツ_03" and "[Lite]スポーツ_03".
                        int currentPage = (offset/limit) + 1;
                        addScrollEventListItem(String.format(Locale.getDefault(), "スポーツ_%02d", currentPage), true);
                        addScrollEventListItem(String.format(Locale.getDefault(), "[Lite]スポーツ_%02d", currentPage), false);
                        // The rows added to the current mode's list, ads and scroll event row included.
                        addListSize = getListDataSize(isNormalMode()) - beforeListSize;
                    }
                } else {
                    // API が失敗する場合は処理を追加してください
                    LogUtils.e(TAG, "error_code:" + response.code());
                    // On an unsuccessful HTTP status, addListSize stays 0 and only the
                    // more-loading state is ended here.
                    finishOnMoreLoading();
                }

                // 途中からリストに追加された場合
                if (isNormalMode()) {
                    // Notify only when rows were added. A failed response leaves addListSize at
                    // 0, so nothing is inserted.
                    if (mFullAdapter != null && addListSize > 0) {
                        mFullAdapter.notifyItemRangeInserted(beforeListSize, addListSize);
                    }
                } else {
                    if (mLiteAdapter != null && addListSize > 0) {
                        mLiteAdapter.notifyItemRangeInserted(beforeListSize, addListSize);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiArticlesGenre> call, Throwable t) {
                // Retrofit calls this when the request could not be completed, for example on a
                // network error; loading ends with no list changes.
                LogUtils.e(TAG, "Failed to request");
                finishRequest();
                finishOnMoreLoading();
            }
        });
    }
}
