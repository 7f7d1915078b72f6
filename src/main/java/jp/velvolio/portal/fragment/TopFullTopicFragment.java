/*
 * Shows topic articles in a RecyclerView that switches between a six-span normal grid and a
 * two-span lite grid, each with its own adapter, layout manager and end-of-scroll listener. The
 * build methods fill both lists from the top articles and genre results held on UqApplication, and
 * each scroll listener asks for eight more genre articles through requestArticlesGenre. A
 * successful page is stored back on UqApplication and appended to both the normal and the lite
 * list, but only the adapter of the mode on screen is notified. Article and genre clicks log an
 * analytics event, then open the page in a web view.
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
import jp.velvolio.portal.TopFullTopicEndScrollListener;
import jp.velvolio.portal.TopLiteEndScrollListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.adapter.TopFullTopicRecyclerAdapter;
import jp.velvolio.portal.adapter.TopLiteTopicRecyclerAdapter;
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
 * Fills in the topic content type, list building and click handling on top of TopFullFragment,
 * working on inherited fields such as mRecyclerView, the two list data sets, the adapters and the
 * layout managers.
 */
public class TopFullTopicFragment extends TopFullFragment {

    private static final String TAG = "TopFullTopicFragment";

    /**
     * Index into the top articles' result list for the topic entry; the build methods and both
     * load-more listeners read the first category of that entry.
     */
    private static final int CATEGORY_TOPIC = 1;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is not used; this fragment inflates and returns its
        // own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup(view.getContext());
        uqApplication = (UqApplication) mContext.getApplicationContext();
        mRecyclerView = view.findViewById(R.id.topFullTopicRecyclerView);
        mRecyclerView.addOnScrollListener(new HeaderScrollListener());
        mRecyclerView.setOnFlingListener(new HeaderFlingListener());
        mRecyclerView.addItemDecoration(new HorizontalPaddingItemDecoration(mContext));
        // Tells RecyclerView that adapter changes do not change its own size, so inserts below do
        // not force a full relayout of the view.
        mRecyclerView.setHasFixedSize(true);
        mBottomProgressLayout = view.findViewById(R.id.bottomProgressLayout);
        // create layout
        setupLayout();
    }

    /**
     * Fetches one page of genre articles, building a fresh OkHttp client with mInterceptor and a
     * new Retrofit service on every call, and keeps the Call in the request field. Example: offset
     * 16 with size 8 is page 16 / 8 + 1 = 3, so the scroll markers added are 時事_03 and
     * [Lite]時事_03.
     */
    private void requestArticlesGenre(final int genreId, final int blockId, final int offset, final int size) {
        // プログレス表示
        apiLoading(true);

        // OkHttpClient Builder
        OkHttpClient.Builder httpClient = createOkHttpClientBuilder();
        // Interceptor
        httpClient.addInterceptor(mInterceptor);

        // OkHttpClient
        OkHttpClient client = httpClient.build();

        // Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        request = service.getArticlesGenre(genreId, blockId, offset, size);
        request.enqueue(new Callback<ApiArticlesGenre>() {
            @Override
            public void onResponse(Call<ApiArticlesGenre> call, Response<ApiArticlesGenre> response) {

                // When finishRequest() returns true the response is dropped: neither list changes
                // and only the more-loading state is ended.
                if (finishRequest()) {
                    finishOnMoreLoading();
                    return;
                }
                // Size of the current mode's list before any rows are added; it becomes the start
                // index passed to notifyItemRangeInserted below.
                int beforeListSize = getListDataSize(isNormalMode());
                int addListSize = 0;
                if (response.isSuccessful()) {
                    ApiArticlesGenre apiArticlesGenre = response.body();
                    if (apiArticlesGenre != null) {
                        if (apiArticlesGenre.hasResults(size)) {
                            // Application クラスに持たせておく
                            uqApplication.setApiArticlesGenreResultTopic(apiArticlesGenre.getResult());

                            // 取得結果セット
                            setNormalArticlesGenreData(apiArticlesGenre.getResult(), true, ContentsType.TOPIC);
                            // Both lists get the page whatever mode is on screen, so switching
                            // modes later shows the same articles, yet only the visible mode's
                            // adapter is notified below.
                            setLiteArticlesGenreData(apiArticlesGenre.getResult(), false, ContentsType.TOPIC);
                            // list item position結果を記録
                            int currentPage = offset / size + 1;
                            addScrollEventListItem(String.format(Locale.getDefault(), "時事_%02d", currentPage), true);
                            addScrollEventListItem(String.format(Locale.getDefault(), "[Lite]時事_%02d", currentPage), false);
                            // The rows added to the current mode's list, ads and scroll event row included.
                            addListSize = getListDataSize(isNormalMode()) - beforeListSize;
                        } else {
                            // すべて読込完了
                            setAllGenreArticleLoadComplete(true);

                            // コピーライト
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, true);
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), 0, false);

                            addListSize = 1;
                        }
                    }
                } else {
                    // HTTP errors only log and end loading. addListSize stays 0, so no adapter is
                    // notified.
                    LogUtils.e(TAG, "error_code:" + response.code());
                    finishOnMoreLoading();
                }

                // Nothing is notified when addListSize is 0, which also covers a null body.
                if (isNormalMode()) {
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
                // 通信失敗
                LogUtils.e(TAG, "Failed to request");
                // On a network failure nothing is added to either list and no adapter is notified.
                finishRequest();
                finishOnMoreLoading();
            }
        });
    }

    @Override
    protected int getItemPosition() {
        return ContentsType.TOPIC.getItemPosition();
    }

    /**
     * Builds the normal list from data already held on UqApplication, with no request: a
     * genre-list header carrying the topic category's genre id, that category's articles and the
     * 時事_TOP下 marker, then any stored genre results followed by the 時事_01 marker.
     */
    @Override
    protected void buildNormalData() {
        // FAログ用リストデータ(全文)
        if (needToSetArticlesToListForNormal()) {
            ApiArticlesTop topArticles = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> genreTopicArticles = uqApplication.getApiArticlesGenreResultTopic();

            // top
            if (isNotEmptyArticles(topArticles)) {
                // Reads result index 1 and its first category without bounds checks, so the topic
                // entry must have at least one category here.
                List<ApiArticlesTopCategories> categories = topArticles.result.get(CATEGORY_TOPIC).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_topic_list_text), categories.get(0).genre.id, true);
                setArticlesTopData(categories.get(0).articles, true, ContentsType.TOPIC);
                addScrollEventListItem("時事_TOP下", true);
            }

            // genre top
            if (!genreTopicArticles.isEmpty()) {
                setNormalArticlesGenreData(genreTopicArticles, true, ContentsType.TOPIC);
                addScrollEventListItem("時事_01", true);
            }
        }
    }

    /**
     * Mirrors buildNormalData for the lite list, with a different header string and
     * [Lite]-prefixed scroll markers.
     */
    @Override
    protected void buildLiteData() {
        // FAログ用リストデータ(Lite版)
        if (needToSetArticlesToListForLite()) {
            ApiArticlesTop topArticles = uqApplication.getApiArticlesTop();
            List<ApiArticlesGenreResult> genreTopicArticles = uqApplication.getApiArticlesGenreResultTopic();

            // top
            if (isNotEmptyArticles(topArticles)) {
                List<ApiArticlesTopCategories> categories = topArticles.result.get(CATEGORY_TOPIC).categories;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), categories.get(0).genre.id, false);
                setLiteArticlesTopData(categories.get(0).articles, false, ContentsType.TOPIC);
                addScrollEventListItem("[Lite]時事_TOP下", false);
            }

            // genre top
            if (!genreTopicArticles.isEmpty()) {
                setLiteArticlesGenreData(genreTopicArticles, false, ContentsType.TOPIC);
                addScrollEventListItem("[Lite]時事_01", false);
            }
        }
    }

    /**
     * Creates the normal adapter, layout manager and load-more listener only while each is null,
     * so later calls keep the existing instances and their data.
     */
    @Override
    protected void setupNormalLayout() {
        if (mFullAdapter == null) {
            mFullAdapter = new TopFullTopicRecyclerAdapter(mContext, normalArticlesCommonListData) {
                @Override
                protected void onArticlesClicked(TopArticlesCommonListItem articlesCommonListItem, int position) {
                    // The first eight rows (positions 0 to 7) are logged as the top block with
                    // their own 1-based line, so position 3 gives "4行目". Later rows get their line
                    // from calcFaLineNumber and the genre event name.
                    if (position >= 0 && position <= 7) {
                        // click list item のリスト上の行目番を取得
                        String actLineNumber = String.valueOf(position + 1) + "行目";
                        // FAログ
                        FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("UQTop【NewsTOP_時事】", articlesCommonListItem.getTitle(), actLineNumber);
                    } else {
                        // click list item のリスト上の行目番を取得
                        String actLineNumber = String.valueOf(calcFaLineNumber(position)) + "行目";
                        // FAログ
                        FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("UQTop【NewsGenre_時事】", articlesCommonListItem.getTitle(), actLineNumber);
                    }
                    // open web_view
                    openWebViewPage(getLiteModeParameter(articlesCommonListItem.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem articlesCommonListItem, int position) {
                    // FAログ
                    FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("UQlifeTop", "NewsTOP_時事", articlesCommonListItem.getTitle());
                    // The genre page address is the article base URL plus /genre/ and the clicked
                    // row's genre id, passed through getLiteModeParameter like article links.
                    String url = TopFullTopicFragment.this.getString(R.string.url_article_base) + "/genre/" + articlesCommonListItem.getGenreId();
                    // open web_view
                    openWebViewPage(getLiteModeParameter(url));
                }
            };
        }

        if (normalLayoutManager == null) {
            // Six spans let rows mix widths: VIEW_TYPE_MEDIUM takes 3 so two sit side by side,
            // VIEW_TYPE_FIRST_BOTTOM_MEDIUM takes 2 so three share a row, and every other type
            // fills the width.
            normalLayoutManager = new GridLayoutManager(mContext, 6);
            // GridLayoutManager#setSpanSizeLookup に、SpanSizeLookup インスタンスを指定
            ((GridLayoutManager) normalLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup asks mFullAdapter for each position's type at layout time, so the
                    // adapter created above must be in place before the grid lays out.
                    final int viewType = mFullAdapter.getItemViewType(position);
                    switch (viewType) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 3;
                        case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                            return 2;
                        default:
                            return 6;
                    }
                }
            });
        }

        if (normalLoadMoreListener == null) {
            normalLoadMoreListener = new TopFullTopicEndScrollListener((GridLayoutManager) normalLayoutManager) {
                @Override
                public void onLoadMore() {
                    // 追加読み込み中の場合は何もしない
                    if (!canLoadMore()) return;
                    // 読込中プログレス表示
                    showBottomProgress();
                    // Any exception while reading the stored top data, such as a null top result
                    // or an empty category list, lands in the catch below.
                    try {
                        // Genre Id
                        final int genreId = uqApplication.getApiArticlesTop().result.get(CATEGORY_TOPIC).categories.get(0).genre.id;
                        // block id
                        int blockId = uqApplication.getApiArticlesTop().block_id;

                        // 以下記事
                        final int articlesGenreResultCount = uqApplication.getApiArticlesGenreResultTopic().size();
                        // The next page starts after the stored genre results plus eight: with 8
                        // stored results the request asks for offset 16, size 8.
                        int offset = articlesGenreResultCount + 8;
                        int size = 8;
                        requestArticlesGenre(genreId, blockId, offset, size);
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
        // Lite counterparts of the normal adapter, grid and listener, likewise created only while
        // still null.
        if (mLiteAdapter == null) {
            mLiteAdapter = new TopLiteTopicRecyclerAdapter(mContext, liteArticlesCommonListData) {
                @Override
                protected void onLiteArticlesClicked(TopArticlesCommonListItem articlesCommonListItem, int position) {
                    // Same split as the normal list: positions 0 to 7 log their own 1-based line
                    // under the NewsTOP event, later rows use calcLiteFaLineNumber under the
                    // NewsGenre event.
                    if (position >= 0 && position <= 7) {
                        // click list item のリスト上の行目番を取得
                        String actLineNumber = String.valueOf(position + 1) + "行目";
                        // FAログ
                        FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("[Lite]UQTop【NewsTOP_時事】", articlesCommonListItem.getTitle(), actLineNumber);
                    } else {
                        // click list item のリスト上の行目番を取得
                        String actLineNumber = String.valueOf(calcLiteFaLineNumber(position)) + "行目";
                        // FAログ
                        FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("[Lite]UQTop【NewsGenre_時事】", articlesCommonListItem.getTitle(), actLineNumber);
                    }
                    openWebViewPage(getLiteModeParameter(articlesCommonListItem.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem articlesCommonListItem, int position) {
                    // FAログ
                    FAUtils.instance(TopFullTopicFragment.this.mContext).selectContentFAEvent("[Lite]UQlifeTop", "NewsTOP_Topic", articlesCommonListItem.getTitle());
                    String url = TopFullTopicFragment.this.getString(R.string.url_article_base) + "/genre/" + articlesCommonListItem.getGenreId();
                    // Unlike the normal adapter's genre click, this URL is opened as is, without
                    // getLiteModeParameter.
                    openWebViewPage(url);
                }
            };
        }

        if (liteLayoutManager == null) {
            // Two spans: VIEW_TYPE_MEDIUM rows take one span so two sit per row, and all other
            // types take the full width.
            liteLayoutManager = new GridLayoutManager(mContext, 2);
            // GridLayoutManager#setSpanSizeLookup に、SpanSizeLookup インスタンスを指定
            ((GridLayoutManager) liteLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final int viewType = mLiteAdapter.getItemViewType(position);
                    switch (viewType) {
                        case UqConstants.VIEW_TYPE_MEDIUM:
                            return 1;
                        default:
                            return 2;
                    }
                }
            });
        }

        if (liteLoadMoreListener == null) {
            // The cast holds because GridLayoutManager extends LinearLayoutManager and
            // liteLayoutManager is a GridLayoutManager when created above.
            liteLoadMoreListener = new TopLiteEndScrollListener((LinearLayoutManager) liteLayoutManager) {
                @Override
                public void onLoadMore() {
                    // 追加読み込み中の場合は何もしない
                    if (!canLoadMore()) return;
                    // 読込中プログレス表示
                    showBottomProgress();
                    try {
                        // Genre Id
                        final int genreId = uqApplication.getApiArticlesTop().result.get(CATEGORY_TOPIC).categories.get(0).genre.id;
                        // block id
                        final int blockId = uqApplication.getApiArticlesTop().block_id;

                        // 以下記事
                        final int articlesGenreResultCount = uqApplication.getApiArticlesGenreResultTopic().size();
                        // Same offset rule as the normal listener, so either mode asks for the
                        // same next page from the same stored results.
                        int offset = articlesGenreResultCount + 8;
                        int size = 8;
                        requestArticlesGenre(genreId, blockId, offset, size);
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
