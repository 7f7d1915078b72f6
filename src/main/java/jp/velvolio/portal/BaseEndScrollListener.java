/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that signals when to fetch more
 * items near the end. On each real scroll it compares the item count with the last seen count and
 * clears the loading flag when the count has changed. When not loading and the first visible
 * position is close enough to the end, it sets the flag and calls onLoadMore. Subclasses override
 * onLoadMore and onScrollDetect, may set extraViewCount, and may call finishLoading to clear the
 * flag when no items were added.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseEndScrollListener extends RecyclerView.OnScrollListener {

    /**
     * リスト中のアイテム全体の個数(ヘッダー・フッターを含む)
     */
    private int mPreTotalCount;
    /**
     * 現在、情報取得中か
     */
    private boolean mIsLoading;
    /**
     * 次の情報を読み込むトリガーをヘッダー・フッター以外の情報が何個以内に収まったら
     */
    protected int extraViewCount;
    /**
     * Supplies the item count and first visible position; it must be the layout manager of the
     * RecyclerView this listener is attached to.
     */
    private LinearLayoutManager mLayoutManager;

    protected BaseEndScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // NOTE: Do not do anything when items are rearranged
        if (dx == 0 && dy == 0) return;

        final int totalItemCount = mLayoutManager.getItemCount();
        final int startIndex = mLayoutManager.findFirstVisibleItemPosition();
        final int visibleItemCount = recyclerView.getChildCount();

        // A changed item count means the previous load delivered items, so the flag is cleared
        // even if finishLoading was never called.
        if (totalItemCount != mPreTotalCount) {
            mIsLoading = false;
        }

        mPreTotalCount = totalItemCount;

        // 末尾に達していること
        // 読み込み中ではないこと
        // 先頭のインデックス + visibleItemCount >= totalItemCount
        if (!mIsLoading && (startIndex >= (totalItemCount - visibleItemCount - extraViewCount))) {
            // Set before onLoadMore so that further scroll events do not trigger again until the
            // count changes or finishLoading runs.
            mIsLoading = true;

            onLoadMore();
        }

        // Runs on every scroll with a nonzero delta, whether or not a load was triggered.
        onScrollDetect();
    }

    /**
     * ロードしたところでフラグを更新します
     */
    public void finishLoading() {
        mIsLoading = false;
    }

    /**
     * 次の情報を読み込むタイミングが来たらコールされる
     */
    protected void onLoadMore() {
    }

    /**
     * スクロールしたらコールされる
     */
    protected void onScrollDetect() {
    }
}
