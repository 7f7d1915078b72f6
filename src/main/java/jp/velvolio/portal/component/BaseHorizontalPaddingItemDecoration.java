/*
 * Adds horizontal padding from R.dimen.list_horizontal_padding to RecyclerView items. In a row
 * shared by several items, only the leftmost item gets left padding and only the rightmost gets
 * right padding. An item that fills its row gets both sides, unless its view type is in the
 * exclusion list. getItemOffsets sorts each child through getSpanSize and getSpanIndex, which
 * first ask the subclass hooks getOriginalSpanSize and getOriginalSpanIndex and fall back to the
 * GridLayoutManager's SpanSizeLookup when a hook returns -1. The span count that marks a full row
 * is cached in layoutManagerSpanCount as a side effect of getSpanSize.
 */
package jp.velvolio.portal.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;

/**
 * 左端グリッドと右端グリッドに横パディングを付与するベースクラス
 */
abstract class BaseHorizontalPaddingItemDecoration extends RecyclerView.ItemDecoration {
    // 横パディングサイズ
    private int horizontalPaddingSize;
    // 対象外のView Types
    private List<Integer> exclusionViewTypes;
    // スパンサイズが-1の時は、LayoutManagerから取得した方のサイズを使う
    protected int layoutManagerSpanCount = 1;

    /**
     * Constructor
     *
     * @param context
     */
    public BaseHorizontalPaddingItemDecoration(final Context context) {
        horizontalPaddingSize = context.getResources().getDimensionPixelSize(R.dimen.list_horizontal_padding);
        exclusionViewTypes = new ArrayList<Integer>() {{
            // The exclusion list affects only items that fill their row; items on a shared row are
            // padded whatever their view type.
            add(UqConstants.VIEW_TYPE_GENRE_LIST);
        }};
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int childAdapterPosition = parent.getChildAdapterPosition(view);
        // A view with no adapter position, for example one being removed, gets no offsets.
        if (childAdapterPosition < 0) {
            return;
        }

        final int viewType = parent.getAdapter().getItemViewType(childAdapterPosition);

        // Example with 2 grid spans: an item of span size 1 is on a shared row, so index 0 gets
        // left padding and index 1 gets right padding because 1 + 1 == 2. An item of span size 2
        // fills the row and gets both sides. Items in middle columns keep the offsets they came in
        // with, and each set call keeps the sides it does not pad.
        if (isLineHaveMultiItem(childAdapterPosition, parent)) {
            // 一行に複数のアイテム
            final int spanIndex = getSpanIndex(childAdapterPosition, parent);

            if (spanIndex == 0) {
                // 左端のグリッド
                outRect.set(horizontalPaddingSize, outRect.top, outRect.right, outRect.bottom);
            } else if (spanIndex + getSpanSize(childAdapterPosition, parent) == getSpanCount(parent)) {
                // 右端のグリッド
                outRect.set(outRect.left, outRect.top, horizontalPaddingSize, outRect.bottom);
            }
        } else if (!exclusionViewTypes.contains(viewType)) {
            // 一行にひとつのアイテムで、対象外のViewTypeではない
            outRect.set(horizontalPaddingSize, outRect.top, horizontalPaddingSize, outRect.bottom);
        }
    }

    /**
     * 列数を取得
     *
     * @param parent
     * @return 列数
     */
    private int getSpanCount(final RecyclerView parent) {
        return (parent.getLayoutManager() instanceof GridLayoutManager ?
                ((GridLayoutManager) parent.getLayoutManager()).getSpanCount()
                : (parent.getLayoutManager() instanceof StaggeredGridLayoutManager ?
                ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1));
    }

    /**
     * スパンサイズを取得
     *
     * @param childAdapterPosition
     * @param parent
     * @return スパンサイズ
     */
    private int getSpanSize(final int childAdapterPosition, final RecyclerView parent) {
        int spanSize = getOriginalSpanSize(childAdapterPosition, parent);

        if (spanSize == -1) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                spanSize = layoutManager.getSpanSizeLookup().getSpanSize(childAdapterPosition);
                // Caching the count here gives isLineHaveMultiItem the current span count to
                // compare against.
                layoutManagerSpanCount = layoutManager.getSpanCount();
            } else {
                spanSize = layoutManagerSpanCount;
            }
        }

        return spanSize;
    }

    /**
     * 一行に複数のアイテムがあるかを判定
     *
     * @param childAdapterPosition
     * @param parent
     * @return true:ある
     */
    private boolean isLineHaveMultiItem(final int childAdapterPosition, final RecyclerView parent) {
        // Java evaluates the left operand first, so getSpanSize refreshes layoutManagerSpanCount
        // before it is read. Swapping the operands would compare against the previous value.
        return getSpanSize(childAdapterPosition, parent) != layoutManagerSpanCount;
    }

    /**
     * スパンの位置を取得
     *
     * @param childAdapterPosition
     * @param parent
     * @return スパンの位置
     */
    private int getSpanIndex(final int childAdapterPosition, final RecyclerView parent) {
        int spanIndex = getOriginalSpanIndex(childAdapterPosition, parent);

        if (spanIndex == -1) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                // Passes the span count so the lookup computes the item's column within its row.
                // Without a GridLayoutManager, the item is treated as starting at column 0.
                spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(childAdapterPosition, layoutManager.getSpanCount());
            } else {
                spanIndex = 0;
            }
        }

        return spanIndex;
    }

    /**
     * 子クラスで独自にスパンの位置を計算してもらうためのフック
     * -1を返すと本クラスで計算する
     *
     * @param childAdapterPosition
     * @param parent
     * @return スパンの位置
     */
    protected int getOriginalSpanIndex(final int childAdapterPosition, final RecyclerView parent) {
        return -1;
    }

    /**
     * 子クラスで独自にスパンサイズを計算してもらうためのフック
     * -1を返すと本クラスで計算する
     *
     * @param childAdapterPosition
     * @param parent
     * @return スパンサイズ
     */
    protected int getOriginalSpanSize(final int childAdapterPosition, final RecyclerView parent) {
        return -1;
    }
}
