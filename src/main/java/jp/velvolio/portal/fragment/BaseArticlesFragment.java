/*
 * Abstract base for a tab fragment that shows article items in one RecyclerView in either normal
 * or lite mode, chosen by the application's window setting. Each mode has its own list data,
 * adapter, layout manager and load-more listener, and subclasses fill them through the abstract
 * build and setup hooks. setupLayout builds both modes and attaches the current one.
 * changeRecyclerViewLayout rebuilds data only when a list is missing or empty, and swaps layout
 * managers only when the attached one does not match the mode. Scroll and fling listeners report
 * the list position to MainActivity as a header translation, and MainActivity drives the list back
 * through the drag, fling and scrollVerticallyTo methods.
 */
package jp.velvolio.portal.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.velvolio.portal.BaseEndScrollListener;
import jp.velvolio.portal.Environment;
import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.activity.WebViewActivity;
import jp.velvolio.portal.adapter.BaseArticlesRecyclerAdapter;
import jp.velvolio.portal.adapter.BaseLiteArticlesRecyclerAdapter;
import jp.velvolio.portal.api.ApiArticlesGenre;
import jp.velvolio.portal.api.ApiArticlesTop;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.utils.LogUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;

/**
 * Subclasses supply the item position, the read-more target, the notify hooks and the four build
 * and setup methods. setup(Context) must run before anything that reads mContext, and several
 * methods cast that context to MainActivity.
 */
public abstract class BaseArticlesFragment extends Fragment {
    /**
     * Log tag used by refreshData and canLoadMore.
     */
    private static final String Tag = "BaseArticlesFragment" ;

    protected UqApplication uqApplication;

    protected Context mContext;
    /**
     * Assigned only in setup, by casting the context, so the context must implement
     * BaseArticlesFragmentListener or setup throws ClassCastException.
     */
    protected BaseArticlesFragmentListener switchChangeListener;

    protected RecyclerView mRecyclerView;

    /**
     * Only the adapter of the current mode is attached, detached or told about selection; both
     * receive header height changes.
     */
    protected BaseArticlesRecyclerAdapter mFullAdapter;
    protected BaseLiteArticlesRecyclerAdapter mLiteAdapter;

    protected RecyclerView.LayoutManager normalLayoutManager;
    protected RecyclerView.LayoutManager liteLayoutManager;

    protected ViewGroup mContainer;

    /**
     * The header and tab heights are kept so that maxTranslationY can be derived; for example,
     * header 300 and tab 100 give 200.
     */
    protected int headerHeight;
    protected int tabHeight;
    protected int maxTranslationY;
    /**
     * True while this tab is the selected one; this enables the one-shot layout listeners and the
     * read-more scroll.
     */
    protected boolean isSelected;

    /**
     * Created in onAttach, so it posts to the looper of the thread that attached the fragment.
     */
    protected Handler handler;

    protected RelativeLayout mBottomProgressLayout;

    protected List<TopArticlesCommonListItem> normalArticlesCommonListData;

    protected List<TopArticlesCommonListItem> liteArticlesCommonListData;

    protected BaseEndScrollListener normalLoadMoreListener;
    protected BaseEndScrollListener liteLoadMoreListener;

    /**
     * One in-flight call shared by the load paths; cancelRequest, isRequestCanceled and
     * finishRequest all read it.
     */
    protected Call<ApiArticlesGenre> request;

    /**
     * When true, canLoadMore refuses every further page until clearListData resets it.
     */
    private boolean loadedAllSecondArticles = false;

    /**
     * Position and pixel offset saved by recordKeepLayoutPosition; keepLayoutManagerState uses
     * them instead of the live view when this tab is not selected.
     */
    private int keepPosition;
    private int keepOffset;

     /**
      * Set and cleared by apiLoading; canLoadMore declines while it is true.
      */
     private boolean isLoading;

    public BaseArticlesFragment() {
        mRecyclerView = null;
        loadedAllSecondArticles = false;
        isLoading = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application object must be a UqApplication or this cast throws.
        uqApplication = (UqApplication) context.getApplicationContext();
        handler = new Handler();
    }

    @Override
    public void onDetach() {
        // Detaches the current mode's adapter before the framework detaches the fragment.
        detachAdapter();
        super.onDetach();
    }

    /**
     * Cancels first, so a late response sees a canceled request in finishRequest. Subclasses are
     * notified of removal before the lists are emptied. The lists are cleared in place, not
     * replaced, so references held elsewhere see them empty.
     */
    public void clearListData() {
        cancelRequest();

        notifyRemoved();

        if (normalArticlesCommonListData != null) {
            normalArticlesCommonListData.clear();
        }

        if (liteArticlesCommonListData != null) {
            liteArticlesCommonListData.clear();
        }

        // Allows paging to start again after a reset.
        setAllGenreArticleLoadComplete(false);
    }

    /**
     * The chosen list must already exist; the needToSetArticlesToList methods create it lazily.
     */
    protected int getListDataSize(boolean isNormal) {
        return getTopArticlesCommonList(isNormal).size();
    }

    protected abstract int getItemPosition();

    public void setAllGenreArticleLoadComplete(boolean loadedAllSecondArticles) {
        this.loadedAllSecondArticles = loadedAllSecondArticles;
    }

    public boolean hasAllSecondArticleLoadComplete() {
        return loadedAllSecondArticles;
    }

    public void apiLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isApiLoading() {
        return isLoading;
    }

    /**
     * Mirrors MainActivity's own loading flag. It returns false when the context is anything else,
     * including before setup has run.
     */
    public boolean isRefreshing(){
        if (mContext instanceof MainActivity) {
            return ((MainActivity) mContext).isApiLoading();
        }
        return false;
    }

    public void notifyChanged() {
        notifyDataChanged();
    }

    protected abstract void notifyDataChanged();

    public void notifyRemoved() {
        notifyItemRemoved();
    }

    protected abstract void notifyItemRemoved();

    /**
     * A null context is ignored and any earlier context and listener are kept.
     */
    protected void setup(Context context) {
        if (context != null) {
            mContext = context;
            switchChangeListener = (BaseArticlesFragmentListener) mContext;
        }
    }

    /**
     * Positions both layout managers so the mode attached later starts at the same item, with its
     * top tabHeight pixels below the list top.
     */
    public void scrollToArticlePosition(int position) {
        int tabHeight = this.tabHeight;
        scrollToPositionWithOffset(normalLayoutManager, position, tabHeight);
        scrollToPositionWithOffset(liteLayoutManager, position, tabHeight);
    }

    protected abstract int getReadMoreScrollToArticlePosition();

    /**
     * Side effect: a null list is replaced by an empty ArrayList. The result is true for both the
     * null and the empty case, so either one triggers a rebuild.
     */
    protected boolean needToSetArticlesToListForNormal() {
        boolean result = false;

        if (normalArticlesCommonListData == null) {
            normalArticlesCommonListData = new ArrayList<>();
            result = true;
        } else if (normalArticlesCommonListData.size() == 0) {
            result = true;
        }

        return result;
    }

    protected boolean needToSetArticlesToListForLite() {
        boolean result = false;

        if (liteArticlesCommonListData == null) {
            liteArticlesCommonListData = new ArrayList<>();
            result = true;
        } else if (liteArticlesCommonListData.size() == 0) {
            result = true;
        }

        return result;
    }

    /**
     * Prefixes the relative path with the base URL string resource; needs mContext set by setup.
     */
    protected String getUrl(String url) {
        return mContext.getString(R.string.url_article_base) + url;
    }

    /**
     * Picks a size suffix from the view type, and unlisted types get none. For example, id "abc"
     * with VIEW_TYPE_MEDIUM gives the image base plus "abc_m.jpg". An empty id yields an empty
     * string instead of a bare base URL, and a null id throws.
     */
    protected String getThumbnailUrl(String thumbnailId, int articleTypeId) {
        String imageUrl;

        String suffix = "";
        switch (articleTypeId) {
            case UqConstants.VIEW_TYPE_SMALL:
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE:
            case UqConstants.VIEW_TYPE_SEC_SMALL:
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN:
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP:
                suffix = "_s.jpg";
                break;
            case UqConstants.VIEW_TYPE_MEDIUM:
            case UqConstants.VIEW_TYPE_MEDIUM_BG_GRAY:
                suffix = "_m.jpg";
                break;
            case UqConstants.VIEW_TYPE_LARGE:
                suffix = "_l.jpg";
                break;
            case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                suffix = "_m.jpg";
        }
        if (thumbnailId.isEmpty()) {
            imageUrl = "";
        } else {

            imageUrl = getResources().getString(R.string.url_image_base) +
                    thumbnailId +
                    suffix;
        }

        return imageUrl;
    }

    /**
     * Implemented by the context passed to setup.
     */
    public interface BaseArticlesFragmentListener {
        void onSwitchChangeEvent();
    }

    protected void openWebViewPage(String contentURL) {
        openWebViewPage(contentURL, null);
    }

    /**
     * With an item, the page also receives the item's genre name; both forms pass the current
     * window setting.
     */
    protected void openWebViewPage(String contentURL, TopArticlesCommonListItem item) {
        if (item != null) {
            startActivity(WebViewActivity.newIntent(mContext, contentURL, item.getGenreName(), uqApplication.getWindowSetting()));
        } else {
            startActivity(WebViewActivity.newIntent(mContext, contentURL, uqApplication.getWindowSetting()));
        }
    }

    /**
     * The fresh builder goes through Environment.setupOkHttpClient, and the builder it returns is
     * used.
     */
    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return Environment.setupOkHttpClient(builder);
    }

    /**
     * False for a null response or an empty result list; a non-null response is expected to have a
     * non-null result.
     */
    protected boolean isNotEmptyArticles(ApiArticlesTop articles) {
        if (articles == null) {
            return false;
        } else if (articles.result.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends a marker row of type VIEW_TYPE_SCROLL_EVENT_MEASUREMENT whose only real field is
     * communicationName; every other argument is a placeholder.
     */
    protected void addScrollEventListItem(String communicationName, boolean isNormalCommon) {
        List<TopArticlesCommonListItem> list = getTopArticlesCommonList(isNormalCommon);

        list.add(new TopArticlesCommonListItem(UqConstants.VIEW_TYPE_SCROLL_EVENT_MEASUREMENT, 0,
                0, "", "", "",
                "", "", UqConstants.TOP_MARK_NOTHING,
                null, "", "",
                "", communicationName));
    }

    /**
     * Returns early when neither height changed, so repeated calls with the same values cost
     * nothing.
     */
    public void setHeaderHeight(int headerHeight, int tabHeight) {
        boolean heightChanged = false;

        if (this.headerHeight != headerHeight) {
            this.headerHeight = headerHeight;
            heightChanged = true;
        }
        if (this.tabHeight != tabHeight) {
            this.tabHeight = tabHeight;
            heightChanged = true;
        }
        if (!heightChanged) {
            return;
        }
        // The one-shot listener removes itself on the next layout and posts propagateHeaderHeight,
        // so MainActivity is called after that layout finishes rather than inside it.
        // mRecyclerView must exist while the tab is selected.
        if (isSelected) {
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mContext).propagateHeaderHeight();
                        }
                    });
                }
            });
        }
        // The distance the header can slide up before only the tab remains.
        maxTranslationY = headerHeight - tabHeight;
        // Pushes the new header size to both adapters, then realigns the top item with the current
        // header translation.
        updateHeaderHeight(headerHeight);
        adjustFirstPositionOffset();
    }

    protected void updateHeaderHeight(int headerHeight) {
        if (mFullAdapter != null) {
            mFullAdapter.setHeaderView(headerHeight);
        }
        if (mLiteAdapter != null) {
            mLiteAdapter.setHeaderView(headerHeight);
        }
    }

    /**
     * Converts list scrolling into a header translation for MainActivity and tells it when
     * dragging starts or scrolling stops.
     */
    protected class HeaderScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The first onScrolled call only clears this flag, so the header is not moved by the
         * initial scroll event.
         */
        private boolean isFirst = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int state = mRecyclerView.getScrollState();
            // Does nothing while a fling settles toward the end (dy > 0) or while the fragment is
            // not added.
            if (isAdded() && !(dy > 0 && state == RecyclerView.SCROLL_STATE_SETTLING)) {
                // Example with header 300: first item top at -120 gives -120; top at 20 gives 0;
                // first item scrolled away gives -300; an empty list gives 0.
                float translationY = 0;
                if (mRecyclerView.getChildCount() > 0) {
                    // scroll the header to minimum
                    translationY = -headerHeight;
                    int position = findFirstVisibleItemPosition(mRecyclerView);
                    if (position == 0) {
                        View v = findPositionVisibleItemView(mRecyclerView, position);
                        if (v != null) {
                            // follow the top of the first item, never below zero
                            translationY = Math.min(v.getTop(), 0);
                        }
                    }
                }
                if (isFirst) {
                    isFirst = false;
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    // Reports only real changes, tagged with this tab's position.
                    if (activity.getHeaderTranslationY() != translationY) {
                        activity.updateHeaderTranslationY(getItemPosition(), translationY);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            progressScroll(newState, recyclerView);
        }

        /**
         * Dragging stops any header animation in MainActivity; reaching idle lets MainActivity
         * propagate this fragment's scroll.
         */
        private void progressScroll(int newState, RecyclerView recyclerView) {
            if (isAdded()) {
                MainActivity activity = (MainActivity) getActivity();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    activity.stopHeaderScroll();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    activity.propagateScroll(BaseArticlesFragment.this);
                }
            }
        }

    }

    /**
     * Forwards only flings toward the end (positive velocityY) to MainActivity. It returns false
     * so the RecyclerView still performs its own fling.
     */
    protected class HeaderFlingListener extends RecyclerView.OnFlingListener {

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (velocityY > 0) {
                ((MainActivity) mContext).onFlingList(velocityY);
            }
            return false;
        }

    }

    /**
     * Called by MainActivity when the header is dragged, so the list moves by the same amount.
     */
    public void onDragHeaderView(int dx, int dy) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollBy(dx, dy);
        }
    }

    /**
     * Returns false when no list exists, otherwise whatever RecyclerView.fling reports.
     */
    public boolean onFlingHeaderView(int velocityX, int velocityY) {
        if (mRecyclerView == null) {
            return false;
        } else {
            return mRecyclerView.fling(velocityX, velocityY);
        }
    }

    /**
     * y is a header translation, zero or negative. With maxTranslationY 200 and item 3 first: y
     * -200 returns early, because the header is already fully collapsed. y -150 scrolls both
     * managers to item 0 at offset -150. Positive y is clamped to 0.
     */
    public void scrollVerticallyTo(int y) {
        if (mRecyclerView == null) {
            return;
        }
        if (mRecyclerView.getChildCount() > 0) {
            int position = findFirstVisibleItemPosition(mRecyclerView);
            if (position > 0 && y <= -maxTranslationY) {
                return;
            }

            int fixedY = Math.min(y, 0);
            scrollToPositionWithOffset(normalLayoutManager, 0, fixedY);
            scrollToPositionWithOffset(liteLayoutManager, 0, fixedY);
        }
    }

    /**
     * The fallback acts on the attached manager via the RecyclerView and ignores the offset.
     */
    protected void scrollToPositionWithOffset(RecyclerView.LayoutManager layoutManager, int position, int offset) {
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }

    public void stopScroll() {
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    /**
     * Stops any page request and hides the footer spinner before a refresh.
     */
    public void startRefresh() {
        cancelRequest();

        if (mBottomProgressLayout != null) {
            mBottomProgressLayout.setVisibility(View.GONE);
        }
    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    protected boolean isRequestCanceled() {
        return request != null && request.isCanceled();
    }

    /**
     * Returns true when the caller should drop the response: the fragment is no longer added, or
     * the request was canceled. The loading flag is cleared and the spinner hidden in every case.
     */
    protected boolean finishRequest() {
        boolean result = !isAdded();
        apiLoading(false);
        if (isRequestCanceled()) {
            // CANCELED
            result = true;
        }
        if (mBottomProgressLayout != null) {
            mBottomProgressLayout.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * For a staggered grid, only the first span's position is used. Other managers give 0, while
     * LinearLayoutManager gives NO_POSITION (-1) when nothing is visible.
     */
    protected int findFirstVisibleItemPosition(RecyclerView recyclerView) {
        int result = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            result = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            result = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        }
        return result;
    }

    /**
     * Null when that position is not laid out.
     */
    protected View findPositionVisibleItemView(RecyclerView recyclerView, int position) {
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Falls back to 0 when the view is not laid out.
     */
    protected int findPositionVisibleItemOffset(RecyclerView recyclerView, int position) {
        View v = findPositionVisibleItemView(recyclerView, position);
        int top = 0;
        if (v != null) {
            top = v.getTop();
        }
        return top;
    }

    /**
     * Only the adapter of the mode in effect at the call receives the flag.
     */
    public void changeTabSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isNormalMode()) {
            if (mFullAdapter != null) {
                mFullAdapter.setSelected(isSelected);
            }
        } else {
            if (mLiteAdapter != null) {
                mLiteAdapter.setSelected(isSelected);
            }
        }
    }

    /**
     * The mode is read at call time, so this acts on whichever adapter matches the current window
     * setting.
     */
    protected void attachAdapter() {
        if (isNormalMode()) {
            if (mFullAdapter != null) {
                mFullAdapter.attach();
                mFullAdapter.setSelected(isSelected);
            }
        } else {
            if (mLiteAdapter != null) {
                mLiteAdapter.attach();
                mLiteAdapter.setSelected(isSelected);
            }
        }
    }

    protected void detachAdapter() {
        if (isNormalMode()) {
            if (mFullAdapter != null) {
                mFullAdapter.detach();
            }
        } else {
            if (mLiteAdapter != null) {
                mLiteAdapter.detach();
            }
        }
    }

    /**
     * Both listeners must be set, because both are finished regardless of mode.
     */
    protected void finishOnMoreLoading() {
        normalLoadMoreListener.finishLoading();
        liteLoadMoreListener.finishLoading();
    }

    protected List<TopArticlesCommonListItem> getTopArticlesCommonList(boolean isNormal) {
        List<TopArticlesCommonListItem> list;
        if (isNormal) {
            list = normalArticlesCommonListData;
        } else {
            list = liteArticlesCommonListData;
        }
        return list;
    }

    /**
     * Data is rebuilt first so the adapter about to be shown has items. The position is kept and
     * the adapter swapped only when the attached manager does not match the mode.
     */
    public void changeRecyclerViewLayout(boolean isSilentLayoutChange, boolean isReadMore) {
        refreshData();
        if (isNeedChangeLayoutManager()) {
            keepLayoutManagerState(isSilentLayoutChange);
            switchAdapter(isSilentLayoutChange, isReadMore);
        }
    }

    /**
     * Data is built before layouts because the layouts are set up on it; switchAdapter then
     * attaches the current mode, and the header size reaches both adapters last.
     */
    protected void setupLayout() {
        buildNormalData();
        buildLiteData();

        setupNormalLayout();
        setupLiteLayout();
        switchAdapter(false, false);
        updateHeaderHeight(headerHeight);
    }

    /**
     * When selected, a one-shot layout listener posts propagateRecyclerViewLayout with the silent
     * flag after the new layout pass. The old adapter is detached before the layout swap and the
     * new one attached after any read-more scroll.
     */
    protected void switchAdapter(boolean isSilentLayoutChange, boolean isReadMore) {
        if (isSelected) {
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mContext).propagateRecyclerViewLayout(isSilentLayoutChange);
                        }
                    });
                }
            });
        }
        detachAdapter();

        if (isNormalMode()) {
            setNormalLayout();
        } else {
            setLiteLayout();
        }

        // A read-more scroll is only done for the visible tab.
        if (isReadMore && isSelected) {
            scrollToArticlePosition(getReadMoreScrollToArticlePosition());
        }

        attachAdapter();
    }

    protected abstract void buildNormalData();
    protected abstract void buildLiteData();
    protected abstract void setupNormalLayout();
    protected abstract void setupLiteLayout();
    /**
     * By default, switching to a mode reruns its full setup; subclasses may override with
     * something lighter.
     */
    protected void setNormalLayout() {
        setupNormalLayout();
    }
    protected void setLiteLayout() {
        setupLiteLayout();
    }

    /**
     * True when either list is null or empty. Because || short-circuits, the normal list is only
     * checked and lazily created when the lite list has items.
     */
    protected boolean isNeedBuildData() {
        return needToSetArticlesToListForLite()
                || needToSetArticlesToListForNormal();
    }

    public void refreshData() {
        if (isNeedBuildData()) {
            LogUtils.d(Tag, this.getClass().getSimpleName() + "#refreshData() rebuild data.");
            buildNormalData();
            buildLiteData();
        }
    }

    /**
     * Compares by identity against the manager kept for the current mode.
     */
    protected boolean isNeedChangeLayoutManager() {
        RecyclerView.LayoutManager currentLayoutManager = mRecyclerView.getLayoutManager();
        boolean result;
        if (isNormalMode()) {
            result = currentLayoutManager != normalLayoutManager;
        } else {
            result = currentLayoutManager != liteLayoutManager;
        }
        return result;
    }

    /**
     * Works only when both managers exist and the list has children. The target position comes
     * from the live view when selected, otherwise from the kept values. A non-silent change away
     * from item 0, or NO_POSITION, resets to the top, and a selected tab also resets the header to
     * 0. Example: selected, silent, first item 4 at -30 stays 4/-30; non-silent gives 0/0.
     */
    protected void keepLayoutManagerState(boolean isSilentLayoutChange) {
        // record position
        if (normalLayoutManager != null
                && liteLayoutManager != null
                && mRecyclerView.getChildCount() > 0) {
            MainActivity activity = (MainActivity) mContext;

            int position =  isSelected ? findFirstVisibleItemPosition(mRecyclerView) : keepPosition;
            int offset = isSelected ? findPositionVisibleItemOffset(mRecyclerView, position) : keepOffset;
            if ((!isSilentLayoutChange && position != 0) || position == RecyclerView.NO_POSITION) {
                if (isSelected) {
                    activity.updateHeaderTranslationY(getItemPosition(), 0);
                }
                position = 0;
                offset = 0;
            }
            // a silent change of an unselected tab always goes back to the top
            if (isSilentLayoutChange && !isSelected) {
                position = 0;
            }
            // An unselected tab at the top takes the header's translation as its offset, so it
            // lines up with the shared header.
            if (!isSelected && position == 0 && offset != activity.getHeaderTranslationY()) {
                offset = activity.getHeaderTranslationY();
            }
            if (isNormalMode()) {
                scrollToPositionWithOffset(normalLayoutManager, position, offset);
            } else {
                scrollToPositionWithOffset(liteLayoutManager, position, offset);
            }
        }
    }

    /**
     * Space needed below the content so the list can still scroll the header away. Example: view
     * 1000 + header 300 - tab 100 - range 900 = 300; a negative result becomes 0.
     */
    private int calcFooterSize() {
        int footerSize = getView().getMeasuredHeight() + headerHeight - tabHeight - mRecyclerView.computeVerticalScrollRange();
        return Math.max(0, footerSize);
    }

    /**
     * With no children, the previously kept values stay unchanged.
     */
    public void recordKeepLayoutPosition() {
        if (mRecyclerView.getChildCount() > 0) {
            keepPosition = findFirstVisibleItemPosition(mRecyclerView);
            keepOffset = findPositionVisibleItemOffset(mRecyclerView, keepPosition);
        }
    }

    /**
     * Applies when the top item is first or nothing is visible (<= 0). Example: header translation
     * -120 with item 0 top at -80 calls scrollVerticallyTo(-120).
     */
    protected void adjustFirstPositionOffset() {
        if (isAdded() && findFirstVisibleItemPosition(mRecyclerView) <= 0) {
            int offset = findPositionVisibleItemOffset(mRecyclerView, 0);
            MainActivity activity = (MainActivity) mContext;
            int translationY = activity.getHeaderTranslationY();
            if (translationY != offset) {
                scrollVerticallyTo(translationY);
            }
        }
    }

    /**
     * The checks run in order. A refresh in MainActivity also finishes both load-more listeners,
     * while an active request or a fully loaded list just declines.
     */
    protected boolean canLoadMore() {
        if (isRefreshing()) {
            LogUtils.d(Tag, "onLoadMore data refreshing.");
            finishOnMoreLoading();
            return false;
        } else if (isApiLoading()) {
            LogUtils.d(Tag, "onLoadMore api loading.");
            return false;
        } else if (hasAllSecondArticleLoadComplete()) {
            LogUtils.d(Tag, "onLoadMore request done.");
            return false;
        } else {
            return true;
        }
    }

    protected void showBottomProgress() {
        if (mBottomProgressLayout != null) {
            mBottomProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any window setting other than TOP_WINDOW_NORMAL counts as lite.
     */
    protected boolean isNormalMode() {
        return uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL;
    }

    /**
     * Appends lite=false in normal mode and lite=true otherwise. For example, "/articles?page=2"
     * in lite mode becomes "/articles?page=2&lite=true".
     */
    protected String getLiteModeParameter(String requestUrl) {
        String liteParameter = isNormalMode() ? "false" : "true"; // boolean
        Uri uri = Uri.parse(requestUrl).buildUpon().appendQueryParameter("lite", liteParameter).build();

        return uri.toString();
    }
}
