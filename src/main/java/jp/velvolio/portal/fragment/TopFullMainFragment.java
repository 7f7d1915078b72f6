/*
 * Builds the main news tab of the top screen as one scrolling list in two forms: a two-column grid
 * for the normal mode and a single column for the Lite mode. It also logs analytics for taps.
 * buildNormalData and buildLiteData fill each mode's list from the responses cached on
 * UqApplication: top articles, a small ad, the genre link, composition rows, and a page of flash
 * articles with ads and scroll event rows. The end scroll listeners call onLoadMore, which asks
 * the flash API for the next page through requestArticlesScroll and appends it to both lists at
 * once. compositionSize and compositionScroll are set while building, and they shift the row
 * offsets used by the tap handlers, the line-number methods and the read-more scroll position.
 */
package jp.velvolio.portal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;
import java.util.Locale;

import jp.velvolio.portal.ContentsType;
import jp.velvolio.portal.NativeAdProvider;
import jp.velvolio.portal.R;
import jp.velvolio.portal.TopFullMainEndScrollListener;
import jp.velvolio.portal.TopLiteEndScrollListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.adapter.TopFullMainRecyclerAdapter;
import jp.velvolio.portal.adapter.TopLiteMainRecyclerAdapter;
import jp.velvolio.portal.api.ApiArticlesFlash;
import jp.velvolio.portal.api.ApiArticlesFlashResult;
import jp.velvolio.portal.api.ApiArticlesTop;
import jp.velvolio.portal.api.ApiArticlesTopCategories;
import jp.velvolio.portal.api.ApiCompositionResult;
import jp.velvolio.portal.api.ApiInterface;
import jp.velvolio.portal.component.GenreListItemDecoration;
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

public class TopFullMainFragment extends TopFullFragment {
    private static final String TAG = "TopFullMainFragment";

    /**
     * Used both as the index of the first result and of the first category inside it; every read
     * of the top response goes through index 0.
     */
    private static final int CATEGORY_MAIN = 0;

    /**
     * Number of composition rows added by the last setCompositionResultData call, or 0 when that
     * data was null or empty. The tap handlers and line-number methods shift their positions by
     * it.
     */
    private int compositionSize;
    /**
     * 1 once a scroll event row has been placed after the top block, otherwise 0. It is added into
     * the offsets of calcFaLineNumber, calcLiteFaLineNumber and
     * getReadMoreScrollToArticlePosition, and only the build methods set it.
     */
    private int compositionScroll;

    /**
     * Holds the flash page call made by requestArticlesScroll; each new request replaces it.
     */
    protected Call<ApiArticlesFlash> request;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view built by the superclass is discarded; only the fragment_top_main layout
        // inflated next is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_top_main, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup runs before the lines below, which read mContext.
        setup(view.getContext());

        uqApplication = (UqApplication) mContext.getApplicationContext();
        mContainer = view.findViewById(R.id.topFullMainContainer);
        mRecyclerView = view.findViewById(R.id.topFullMainRecyclerView);
        mRecyclerView.addOnScrollListener(new HeaderScrollListener());
        mRecyclerView.setOnFlingListener(new HeaderFlingListener());
        // ジャンルリストのパディングを設定
        mRecyclerView.addItemDecoration(new GenreListItemDecoration(mContext));
        // パディングを設定
        mRecyclerView.addItemDecoration(new HorizontalPaddingItemDecoration(mContext));

        mRecyclerView.setHasFixedSize(true);

        mBottomProgressLayout = view.findViewById(R.id.bottomProgressLayout);
        // Runs last, after every view field above has been assigned.
        setupLayout();
    }

    @Override
    protected void setupNormalLayout() {
        // The adapter, layout manager and load-more listener are each built only while still null,
        // so a second call reuses the existing objects and their list.
        if (mFullAdapter == null) {
            mFullAdapter = new TopFullMainRecyclerAdapter(mContext, normalArticlesCommonListData) {
                @Override
                protected void onArticlesClicked(TopArticlesCommonListItem item, int position) {
                    int compositionLastPosition = compositionSize + 9;
                    if (position >= 0 && position <= 7) {
                        String lineNum = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(mContext)
                                .selectContentFAEvent("UQTop【NewsTOP_主要】", item.getTitle(), lineNum);
                    } else if (compositionSize > 0 && position <= (compositionLastPosition)) {
                        String lineNum = (position - 9) + "行目";
                        String category = "UQTop【News編成小】" + "_" + lineNum;
                        String title = item.getTitle();
                        // Label and action are cut to their first 100 characters before logging.
                        String label = title.length() > 100 ? title.substring(0, 100) : title;
                        String url = item.getUrl();
                        String action = url.length() > 100 ? url.substring(0, 100) : url;
                        FAUtils.instance(mContext).selectContentFAEvent(category, label, action);
                    } else {
                        // Rows past the composition block are scrolled articles.
                        // calcFaLineNumber returns 0 for any position before the scrolled list.
                        String lineSubNum = String.valueOf(calcFaLineNumber(position)) + "行目";
                        FAUtils.instance(mContext)
                                .selectContentFAEvent("UQTop【Newsスクロール_主要】", item.getTitle(), lineSubNum);
                    }
                    // Every tap opens the article URL with the Lite mode parameter applied,
                    // whichever event was logged.
                    openWebViewPage(getLiteModeParameter(item.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    // FA
                    FAUtils.instance(mContext).selectContentFAEvent(
                            "UQlifeTop",
                            "NewsTOP_主要",
                            item.getTitle());
                    // ニュース一覧をWebViewで表示
                    String infoUrl = getString(R.string.url_article_base) + "/flash";
                    // Unlike the Lite handler, this passes the tapped item along with the flash
                    // list URL.
                    openWebViewPage(getLiteModeParameter(infoUrl), item);


                }
            };
        }
        if(normalLayoutManager == null) {
            // Two spans per row.
            normalLayoutManager = new GridLayoutManager(mContext, 2);
            ((GridLayoutManager) normalLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Medium rows take one of the two spans, so two of them share a grid row;
                    // every other type fills the full width. In a flash page these are items 4 and
                    // 5.
                    return (mFullAdapter.getItemViewType(position) == UqConstants.VIEW_TYPE_MEDIUM) ? 1 : 2;
                }
            });
        }
        if(normalLoadMoreListener == null) {
            normalLoadMoreListener = new TopFullMainEndScrollListener((GridLayoutManager) normalLayoutManager) {
                @Override
                public void onLoadMore() {
                    // アイテムが存在しない場合・追加読み込み中であればリクエストしない
                    if (!canLoadMore()) {
                        return;
                    }
                    showBottomProgress();
                    // The offset for the next page is the size of the stored flash list, and the
                    // page size is fixed at 8. When the main result has no categories no request
                    // is sent and the load ends at once.
                    int categorySize = uqApplication.getApiArticlesTop().result.get(CATEGORY_MAIN).categories.size();
                    if (categorySize > 0) {
                        // The first category's category_id is passed as the section, and block_id
                        // comes from the cached top response.
                        int nextSection = uqApplication.getApiArticlesTop().result.get(CATEGORY_MAIN).categories.get(CATEGORY_MAIN).category_id;
                        requestArticlesScroll(nextSection, uqApplication.getApiArticlesTop().block_id, uqApplication.getApiArticlesFlashResultMain().size(), 8);
                    } else {
                        // Without a request the progress is hidden and loading ends here.
                        finishRequest();
                        finishOnMoreLoading();
                    }
                }
            };
        }
    }

    @Override
    protected void setupLiteLayout() {
        // Same build-once rule as setupNormalLayout, but with a single-column LinearLayoutManager.
        if (mLiteAdapter == null) {
            mLiteAdapter = new TopLiteMainRecyclerAdapter(mContext, liteArticlesCommonListData) {
                @Override
                protected void onLiteArticlesClicked(TopArticlesCommonListItem item, int position) {
                    if (position >= 0 && position <= 7) {
                        String lineNum = String.valueOf(position + 1) + "行目";
                        FAUtils.instance(mContext)
                                .selectContentFAEvent("[Lite]UQTop【NewsTOP_主要】", item.getTitle(), lineNum);
                    } else if (compositionSize > 0 && position <= (compositionSize + 10)) {
                        String lineNum = (position - 10) + "行目";
                        String category = "[Lite]UQTop【News編成小】" + "_" + lineNum;
                        String title = item.getTitle();
                        String label = title.length() > 100 ? title.substring(0, 100) : title;
                        String url = item.getUrl();
                        String action = url.length() > 100 ? url.substring(0, 100) : url;
                        FAUtils.instance(mContext).selectContentFAEvent(category, label, action);
                    } else {
                        String lineSubNum = String.valueOf(calcLiteFaLineNumber(position)) + "行目";
                        FAUtils.instance(mContext)
                                .selectContentFAEvent("[Lite]UQTop【Newsスクロール_主要】", item.getTitle(), lineSubNum);
                    }
                    openWebViewPage(getLiteModeParameter(item.getUrl()));
                }

                @Override
                protected void onGenreListClicked(TopArticlesCommonListItem item, int position) {
                    // FA
                    FAUtils.instance(mContext).selectContentFAEvent(
                            "[Lite]UQlifeTop",
                            "NewsTOP_主要",
                            item.getTitle());
                    // ニュース一覧をWebViewで表示
                    String infoUrl = getString(R.string.url_article_base) + "/flash";
                    // The flash list URL is opened as it is, without getLiteModeParameter and
                    // without the item.
                    openWebViewPage(infoUrl);
                }
            };
        }
        if(liteLayoutManager == null) {
            liteLayoutManager = new LinearLayoutManager(mContext);
        }
        if(liteLoadMoreListener == null) {
            liteLoadMoreListener = new TopLiteEndScrollListener((LinearLayoutManager) liteLayoutManager) {
                @Override
                public void onLoadMore() {
                    // アイテムが存在しない場合・追加読み込み中であればリクエストしない
                    if (!canLoadMore()) {
                        return;
                    }
                    showBottomProgress();
                    // Same rule as the normal listener: the offset is the stored flash list size
                    // and eight items are asked for.
                    int categorySize = uqApplication.getApiArticlesTop().result.get(CATEGORY_MAIN).categories.size();
                    if (categorySize > 0) {
                        int nextSection = uqApplication.getApiArticlesTop().result.get(CATEGORY_MAIN).categories.get(CATEGORY_MAIN).category_id;
                        requestArticlesScroll(nextSection, uqApplication.getApiArticlesTop().block_id, uqApplication.getApiArticlesFlashResultMain().size(), 8);
                    } else {
                        // Without a request the progress is hidden and loading ends here.
                        finishRequest();
                        finishOnMoreLoading();
                    }
                }
            };
        }
    }


    /**
     * スクロール一覧の記事のビュータイプを取得(通常)
     * @return リスト内の位置に応じたビュータイプ
     */
    private int getViewTypeSecond(int position) { return ((position % 8 == 2) ? UqConstants.VIEW_TYPE_LARGE : ((position % 8 == 4 || position % 8 == 5) ? UqConstants.VIEW_TYPE_MEDIUM : UqConstants.VIEW_TYPE_SEC_SMALL));
    }

    /**
     * ニュース（トップ記事一覧）表示処理（スクロール検知後）.
     *
     * @param section カテゴリID
     * @param block ブロックID
     * @param listSize 取得開始位置
     * @param more 取得件数
     */
    private void requestArticlesScroll(int section, int block, final int listSize, final int more) {
        // プログレス開始
        apiLoading(true);
        // OkHttpClientのビルダーを生成する
        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        // インターセプタを追加する
        okHttpClientBuilder.addInterceptor(mInterceptor);
        // A new client and Retrofit instance are built for every page request, using the builder
        // from createOkHttpClientBuilder with mInterceptor added.
        OkHttpClient client = okHttpClientBuilder.build();

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiInterface mApiInterface = mRetrofit.create(ApiInterface.class);
        request = mApiInterface.getArticlesFlash(block, listSize, more);
        // The call runs asynchronously; rows are added only in the callback.
        request.enqueue(new Callback<ApiArticlesFlash>() {
            @Override
            public void onResponse(@NonNull Call<ApiArticlesFlash> call, @NonNull Response<ApiArticlesFlash> response) {
                // リクエスト終了後の処理
                if (finishRequest()) {
                    // When finishRequest returns true the response is ignored and only the
                    // more-loading state is ended.
                    finishOnMoreLoading();
                    return;
                }
                // 追加前のリスト数を取得
                int currentListSize = getListDataSize(isNormalMode());
                // Stays 0 for a failed status or a null body, so no rows are announced to the
                // adapter.
                int itemCount = 0;
                if (response.isSuccessful()) {
                    ApiArticlesFlash result = response.body();
                    if (result != null) {
                        if (result.hasResults(more)) {
                            // Page number for the scroll event label. An offset of 8 with a page
                            // size of 8 gives 2, labelled 主要_02; buildNormalData labels the first
                            // page 主要_01.
                            int firstScrollLineNum = listSize / more + 1;

                            // The cached flash list is set from this page before either list
                            // grows, so the next onLoadMore reads its size as the offset.
                            uqApplication.setApiArticlesFlashResultMain(result.getResult());
                            // The normal and Lite lists both grow, whichever mode is shown, so a
                            // later mode switch finds the same pages in each.
                            setNormalArticlesFlashData(result.getResult(), true);
                            setLiteArticlesFlashData(result.getResult(), false);
                            addScrollEventListItem(String.format(Locale.getDefault(), "主要_" + "%02d", firstScrollLineNum), true);
                            addScrollEventListItem(String.format(Locale.getDefault(), "[Lite]主要_" + "%02d", firstScrollLineNum), false);
                            // The rows added to the current mode's list, ads and scroll event row included.
                            itemCount = getListDataSize(isNormalMode()) - currentListSize;
                        } else {
                            // 返ってくるリストが足りない時は次読み込み処理しない
                            setAllGenreArticleLoadComplete(true);
                            itemCount = 1;
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), true);
                            addListItem(UqConstants.VIEW_TYPE_COPY_RIGHT, getString(R.string.common_copyright), false);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "error_code:" + response.code());
                    // A non-success status ends more-loading here, and itemCount stays 0.
                    finishOnMoreLoading();
                }
                // Only the current mode's adapter is notified, starting at the size recorded
                // before the rows were added. The other mode's list changes without a
                // notification.
                if (isNormalMode()) {
                    if (mFullAdapter != null && itemCount > 0) {
                        // 追加したアイテム分アダプターを更新する
                        mFullAdapter.notifyItemRangeInserted(currentListSize, itemCount);
                    }
                } else {
                    if (mLiteAdapter != null && itemCount > 0) {
                        // 追加したアイテム分アダプターを更新する
                        mLiteAdapter.notifyItemRangeInserted(currentListSize, itemCount);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiArticlesFlash> call, @NonNull Throwable t) {
                // A network failure ends both the request and the more-loading state, and no rows
                // are added.
                LogUtils.e(TAG, "Failed to request");
                // リクエスト終了後の処理
                finishRequest();
                finishOnMoreLoading();
            }
        });
    }

    /**
     * 全ジャンル（最新のお知らせ一覧）表示処理.
     *
     * @param data リクエストした結果返ってきたレスポンス
     */
    private void setArticlesTopData(ApiArticlesTop data, boolean isNormalList) {
        // アイテムタイプはTOPのジャンルリスト
        int itemType = (isNormalList)? UqConstants.VIEW_TYPE_SMALL : UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;
        /* 全ジャンルの要素を用意する */
        List<TopArticlesCommonListItem> mCommonArticlesListData = getTopArticlesCommonList(isNormalList);
        // Only the first category of the first result is read; its articles become the top rows in
        // order.
        List<ApiArticlesTopCategories> cList = data.result.get(CATEGORY_MAIN).categories;

        /* ジャンルごとの要素を用意する */
        for (int articleNumber = 0; articleNumber < cList.get(CATEGORY_MAIN).articles.size(); articleNumber++) {
            int genreId = cList.get(CATEGORY_MAIN).articles.get(articleNumber).genre_id;
            int subId = cList.get(CATEGORY_MAIN).articles.get(articleNumber).sub_genre_id;
            String url = getUrl(cList.get(CATEGORY_MAIN).articles.get(articleNumber).url);
            // The thumbnail URL is always requested for the small type, also for the Lite list.
            String thumbUrl = getThumbnailUrl(cList.get(CATEGORY_MAIN).articles.get(articleNumber).hash_timestamp, UqConstants.VIEW_TYPE_SMALL);
            // short_title is used when it is not empty, else the full title; the full title is
            // still kept as the headline.
            String title = (!cList.get(CATEGORY_MAIN).articles.get(articleNumber).short_title.equals(""))
                    ? cList.get(CATEGORY_MAIN).articles.get(articleNumber).short_title
                    : cList.get(CATEGORY_MAIN).articles.get(articleNumber).title;
            String date = cList.get(CATEGORY_MAIN).articles.get(articleNumber).post_start_date;//おしらせー投稿日
            String cpName = cList.get(CATEGORY_MAIN).articles.get(articleNumber).cp_name;
            int markType = cList.get(CATEGORY_MAIN).articles.get(articleNumber).mark_type;
            String genreName = cList.get(CATEGORY_MAIN).articles.get(articleNumber).genre_name;//ジャンル
            String summary = cList.get(CATEGORY_MAIN).articles.get(articleNumber).short_body;//本文
            String headline = cList.get(CATEGORY_MAIN).articles.get(articleNumber).title;//おしらせー見出し
            String placeName = "";//おでかけーエリア名
            // Article rows carry no area name and no ad provider.
            NativeAdProvider nativeAdProvider = null;
            // アイテムリストに追加
            mCommonArticlesListData.add(new TopArticlesCommonListItem(itemType, genreId, subId, url, thumbUrl, title, date, cpName, markType, nativeAdProvider, genreName, summary, headline, placeName));
        }
    }

    /**
     * TOP記事一覧の下に小さい広告をセットします
     */
    private void setSmallInfeedAd(boolean isNormalList) {
        // Each mode has its own ad key and row type; the provider is given the application
        // context.
        String adKey = (isNormalList)? getString(R.string.main_small_infeed_ad_id) : getString(R.string.lite_main_small_infeed_ad_id);
        int itemType = (isNormalList)? UqConstants.VIEW_TYPE_SMALL : UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;
        NativeAdProvider nativeAdProvider = new NativeAdProvider(getActivity().getApplicationContext(), adKey, itemType, ContentsType.MAIN);
        // Only the type and the provider are given; URL, title and CP name are null.
        addInfeedListItem(itemType, null, null, null, nativeAdProvider, isNormalList);
    }

    /**
     * スクロール一覧用の広告の表示（小）(通常)
     */
    private void setSecondSmallInfeedAd(boolean isNormalList) {
        // Both modes use one key for this scroll-list ad, and the provider gets the fragment's
        // context rather than the application context.
        String adKey = getString(R.string.infinity_small_infeed_ad_id);
        int secondSmallAd = UqConstants.VIEW_TYPE_SEC_SMALL;
        NativeAdProvider nativeAdProvider = new NativeAdProvider(getContext(), adKey, secondSmallAd, ContentsType.MAIN);
        addInfeedListItem(secondSmallAd, null, null, null, nativeAdProvider, isNormalList);
    }

    /**
     * スクロール一覧用の広告の表示（大）(通常)
     */
    private void setSecondLargeInfeedAd(boolean isNormalList) {
        String adKey = getString(R.string.infinity_large_infeed_ad_id);
        int secondLargeAd = UqConstants.VIEW_TYPE_LARGE;
        NativeAdProvider nativeAdProvider = new NativeAdProvider(getContext(), adKey, secondLargeAd, ContentsType.MAIN);
        addInfeedListItem(secondLargeAd, null, null, null, nativeAdProvider, isNormalList);
    }

    /**
     * スクロール一覧用の広告の表示（小）(Lite)
     */
    private void setSecondNoImageInfeedAd(boolean isNormalList) {
        String adKey = getString(R.string.lite_infinity_infeed_ad_id);
        int secondNoImageAd = UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN;
        // The row is typed VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN, while the provider is given
        // VIEW_TYPE_SMALL_NO_IMAGE_CP.
        NativeAdProvider nativeAdProvider = new NativeAdProvider(getActivity().getApplicationContext(), adKey, UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP, ContentsType.MAIN);
        addInfeedListItem(secondNoImageAd, null, null, null, nativeAdProvider, isNormalList);
    }



    /**
     * 全ジャンル（お知らせ一覧）表示処理.
     *
     * @param data          リクエストした結果返ってきたレスポンス
     */
    private void setCompositionResultData(List<ApiCompositionResult> data, boolean isNormalList) {
        // 編成記事のアイテムタイプ
        int itemType;
        // 全ジャンルの要素を用意する
        List<TopArticlesCommonListItem> mCommonArticlesListData = getTopArticlesCommonList(isNormalList);

        // Null or empty data sets compositionSize to 0 and adds no rows, so the tap and
        // line-number offsets drop the block.
        if (data == null || data.isEmpty()) {
            // 編成記事が無い場合は件数を0にする
            compositionSize = 0;
        } else {
            // 画像の表示
            String thumbUrl;
            itemType = (isNormalList)? UqConstants.VIEW_TYPE_SEC_SMALL : UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;

            // compositionSize follows the last call, so the normal and Lite builds share one
            // value.
            compositionSize = data.size();
            for (int
                 articleNumber = 0; articleNumber < compositionSize; articleNumber++) {
                // Each row takes body as its title and caption as its CP name, with no date or
                // genre. Only the normal list keeps the image URL.
                if  (isNormalList) {
                    thumbUrl = data.get(articleNumber).image;
                } else {
                    // Liteモードでは画像を指定しない
                    thumbUrl = "";
                    itemType = UqConstants.VIEW_TYPE_SMALL_NO_IMAGE;
                }
                // 記事一覧の各ジャンルの要素をリストに追加
                mCommonArticlesListData.add(new TopArticlesCommonListItem(itemType, 0, 0, data.get(articleNumber).url, thumbUrl, data.get(articleNumber).body, null, data.get(articleNumber).caption, UqConstants.TOP_MARK_NOTHING, null, "", "", "", ""));
            }

        }
    }

    /**
     * ニュース一覧（お知らせ一覧）表示処理（スクロール検知後）(通常時)
     *
     * @param data モデルクラスに変換した値
     */
    private void setNormalArticlesFlashData(List<ApiArticlesFlashResult> data, boolean isNormalList) {
        // 通常リストを作成
        for (int i = 0; i < data.size(); i++) {

            // Within each run of eight items, ads follow items 2 and 7, so a page of eight becomes
            // ten rows: items 0 to 2, a small ad, items 3 to 7, a large ad. Residues 0 to 7 are
            // all listed, so the default case is not reached.
            switch (i % 8) {
                // getViewTypeSecond gives item 2 the large type, items 4 and 5 the medium type
                // that shares a grid row, and the rest the second small type.
                case 2:
                    // お知らせフラッシュの値を追加
                    addScrollListItem(getViewTypeSecond(i), data.get(i), isNormalList);
                    // 小の広告を表示
                    setSecondSmallInfeedAd(isNormalList);
                    break;
                case 7:
                    addScrollListItem(getViewTypeSecond(i), data.get(i), isNormalList);
                    // 大の広告を表示
                    setSecondLargeInfeedAd(isNormalList);
                    break;
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    addScrollListItem(getViewTypeSecond(i), data.get(i), isNormalList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ニュース一覧（お知らせ一覧）表示処理（スクロール検知後）(Lite時)
     *
     * @param data モデルクラスに変換した値
     */
    private void setLiteArticlesFlashData(List<ApiArticlesFlashResult> data, boolean isNormalList) {
        // Liteリストを作成
        for (int i = 0; i < data.size(); i++) {
            // The Lite ad goes before item 3 of each eight rather than after, so a page of eight
            // becomes nine rows. Every item uses the same type.
            if (i % 8 != 3) {
                addScrollListItem(UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN, data.get(i), isNormalList);
            } else {
                // 小の広告を表示
                setSecondNoImageInfeedAd(isNormalList);
                addScrollListItem(UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN, data.get(i), isNormalList);
            }
        }
    }

    /**
     * お知らせ一覧（お知らせ一覧）表示処理（スクロール検知後）
     */
    private void addScrollListItem(int itemType, ApiArticlesFlashResult item, boolean isNormalList) {
        // Each flash item becomes a row of the given type, with its thumbnail built for that type.
        // The title serves as both title and headline, short_body as the summary, and there is no
        // mark.
        getTopArticlesCommonList(isNormalList).add(new TopArticlesCommonListItem(itemType, item.genre_id, item.sub_genre_id, getUrl(item.url), getThumbnailUrl(item.hash_timestamp, itemType), item.title, item.post_start_date, item.cp_name, UqConstants.TOP_MARK_NOTHING, null, "", item.short_body, item.title, ""));
    }

    @Override
    protected void addInfeedListItem(int adType, String url, String title, String cpName, NativeAdProvider nativeAdProvider, boolean isNormalList) {
        // Ad rows have an empty link, zero genre ids and no mark; the provider is stored on the
        // row.
        getTopArticlesCommonList(isNormalList).add(new TopArticlesCommonListItem(adType, 0, 0, "", url, title, "", cpName, UqConstants.TOP_MARK_NOTHING,  nativeAdProvider, "", "", "", ""));
    }

    private void addListItem(int itemType, String copyright, boolean isNormalList) {
        getTopArticlesCommonList(isNormalList).add(new TopArticlesCommonListItem(itemType, 0, 0, "", "", copyright, "", "", UqConstants.TOP_MARK_NOTHING, null, "", "", "", ""));
    }

    /**
     * スクロールにより表示(追加読み込みされた)した場合のFA行数を取得
     *
     * @param position RecyclerView上でのポジション
     * @return FA用のLINE番号
     */
    @Override
    protected int calcFaLineNumber(int position) {
        // Stays 0 for rows up to and including the base row.
        int lineNumber = 0;

        // ベースとなる数字を取得
        int ad = compositionSize + 10 + compositionScroll - 1;

        // 記事読み取り位置座標に達すると、計算を始めて、値をreturnします
        if (position > ad) {
            int adCount = position - ad;
            // Each page spans eleven rows: items 0 to 2, small ad, items 3 to 7, large ad, scroll
            // event row.
            int pointCount = 11;
            // パターン計算
            if (adCount % pointCount > 4) {
                // 広告の位置を除いて計算する
                lineNumber = (adCount % pointCount) - 1 + ((adCount / (pointCount)) * 8);
            } else {
                lineNumber = (adCount % pointCount) + ((adCount / (pointCount)) * 8);
            }
        }
        return lineNumber;
    }

    @Override
    protected int calcLiteFaLineNumber(int position) {
        int lineNumber = 0;
        // ベースとなる規定の一覧数
        int ad = compositionSize + 10 + compositionScroll - 1;
        // 記事読み取り位置座標に達すると、計算を始めて、値をreturnします
        if (position > ad) {
            int adCount = position - ad;
            int pointCount = 10;
            // パターンの計算
            lineNumber = (adCount % pointCount) + ((adCount / pointCount) * 8);
        }
        return lineNumber;
    }

    @Override
    protected int getItemPosition() {
        // The tab position comes from ContentsType.MAIN.
        return ContentsType.MAIN.getItemPosition();
    }

    @Override
    protected void buildNormalData() {
        // Runs only when needToSetArticlesToListForNormal allows it, and reads the three cached
        // responses from UqApplication.
        if (needToSetArticlesToListForNormal()) {
            // APIからのレスポンスの保持
            ApiArticlesTop mApiArticlesTopResponse = uqApplication.getApiArticlesTop();
            List<ApiArticlesFlashResult> mApiArticlesFlashResultMain = uqApplication.getApiArticlesFlashResultMain();
            List<ApiCompositionResult> mApiCompositionResult = uqApplication.getApiCompositionResult();
            // The top articles, small ad and genre link are added only when the top response has
            // articles; otherwise none of these rows exist and compositionScroll is left as it
            // was.
            if (isNotEmptyArticles(mApiArticlesTopResponse)) {
                // TOPお知らせ一覧
                setArticlesTopData(mApiArticlesTopResponse, true);
                // 小さい広告
                setSmallInfeedAd(true);
                // TOPのお知らせリンク
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), true);
            }
            // Composition rows go after the top block and before the scroll event row. The offsets
            // in onArticlesClicked and calcFaLineNumber depend on this order.
            setCompositionResultData(mApiCompositionResult, true);
            // The scroll event row after the composition block depends on the top block, and
            // compositionScroll records it for the offsets.
            if (isNotEmptyArticles(mApiArticlesTopResponse)) {
                addScrollEventListItem("主要_TOP下", true);
                compositionScroll = 1;
            }
            // TOPニュース
            if (!mApiArticlesFlashResultMain.isEmpty()) {
                // The whole cached flash list gets its ads, then one scroll event row 主要_01
                // follows it.
                setNormalArticlesFlashData(mApiArticlesFlashResultMain, true);
                addScrollEventListItem("主要_01", true);
            }

        }
    }

    @Override
    protected void buildLiteData() {
        if (needToSetArticlesToListForLite()) {
            // APIからのレスポンスの保持
            ApiArticlesTop mApiArticlesTopResponse = uqApplication.getApiArticlesTop();
            List<ApiArticlesFlashResult> mApiFlashListResponse = uqApplication.getApiArticlesFlashResultMain();
            List<ApiCompositionResult> mApiCompositionResult = uqApplication.getApiCompositionResult();

            // In Lite the scroll event row comes right after the small ad and before the genre
            // link, whereas the normal list places it after the composition rows. This is the
            // extra row counted by the Lite tap offsets.
            if (isNotEmptyArticles(mApiArticlesTopResponse)) {
                // TOPお知らせ一覧
                setArticlesTopData(mApiArticlesTopResponse, false);
                // Lite用広告を表示
                setSmallInfeedAd(false);
                addScrollEventListItem("[Lite]主要_TOP下", false);
                // スクロールイベント分の位置調整
                compositionScroll = 1;
                addListItem(UqConstants.VIEW_TYPE_GENRE_LIST, getString(R.string.top_news_list_text_2), false);
            }
            // Composition rows follow the genre link.
            setCompositionResultData(mApiCompositionResult, false);
            if (!mApiFlashListResponse.isEmpty()) {
                // The cached flash list gets the Lite ads and one scroll event row [Lite]主要_01
                // after it.
                setLiteArticlesFlashData(mApiFlashListResponse, false);
                addScrollEventListItem("[Lite]主要_01", false);
            }
        }
    }

    @Override
    protected int getReadMoreScrollToArticlePosition() {
        // With 3 composition rows and compositionScroll 1 this gives 3 + 11 + 1 = 15.
        return compositionSize + 11 + compositionScroll;
    }
}
