/*
 * Draws gray divider bands above and below items of the genre-list view type and reserves room for
 * them. getItemOffsets adds divider plus padding above and below each such item. onDraw paints a
 * band of divider height right against the child's top and bottom edges, across the parent's
 * padded width. In a grid only items in the first span draw, so each row gets one pair of bands.
 */
package jp.velvolio.portal.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;

public class GenreListItemDecoration extends RecyclerView.ItemDecoration {

    private Paint divider;
    private int topDividerSize;
    private int bottomDividerSize;
    private int verticalPaddingSize;

    public GenreListItemDecoration(Context context) {
        Resources resources = context.getResources();
        topDividerSize = resources.getDimensionPixelSize(R.dimen.genre_list_top_divider);
        bottomDividerSize = resources.getDimensionPixelSize(R.dimen.genre_list_bottom_divider);
        verticalPaddingSize = resources.getDimensionPixelSize(R.dimen.genre_list_vertical_padding);

        divider = new Paint();
        divider.setColor(resources.getColor(R.color.colorBgGray));
        divider.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, view types cannot be read, so nothing is drawn.
        if (adapter == null) {
            return;
        }
        int previousChildPosition = -1;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // A child without an adapter position ends drawing for the whole pass, not just for
            // this child.
            if (childPosition < 0) {
                return;
            }
            if (adapter.getItemViewType(childPosition) == UqConstants.VIEW_TYPE_GENRE_LIST) {
                // Children are visited in layout order; a genre item whose position is below the
                // last one handled is skipped.
                if (childPosition < previousChildPosition) {
                    continue;
                }

                // The bands span the row's full width, so drawing them from the first span also
                // covers the other columns.
                if (!wasDividerAlreadyDrawn(childPosition, parent)) {
                    Rect topDividerBounds = getTopDividerBounds(parent, child);
                    canvas.drawRect(topDividerBounds.left, topDividerBounds.top, topDividerBounds.right,
                            topDividerBounds.bottom, divider);
                    Rect bottomDividerBounds = getBottomDividerBounds(parent, child);
                    canvas.drawRect(bottomDividerBounds.left, bottomDividerBounds.top, bottomDividerBounds.right,
                            bottomDividerBounds.bottom, divider);
                }
                previousChildPosition = childPosition;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (childAdapterPosition < 0) {
            return;
        }

        int viewType = parent.getAdapter().getItemViewType(childAdapterPosition);
        if (viewType == UqConstants.VIEW_TYPE_GENRE_LIST) {
            // Left and right keep their incoming values; with a 2 px divider and 8 px padding, 10
            // px are reserved above and below.
            outRect.set(outRect.left, topDividerSize + verticalPaddingSize, outRect.right, bottomDividerSize + verticalPaddingSize);
        }
    }

    private Rect getTopDividerBounds(RecyclerView parent, View child) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        int translationX = (int) child.getTranslationX();
        int translationY = (int) child.getTranslationY();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // Adding the translation makes the bands follow item animations.
        bounds.left = parent.getPaddingLeft() + lp.getMarginStart() + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - lp.getMarginEnd() + translationX;
        // The band ends at the child's top and lies inside the reserved top offset, with the
        // padding above it.
        bounds.top = child.getTop() - topDividerSize + translationY;
        bounds.bottom = child.getTop() + translationY;
        return bounds;
    }

    private Rect getBottomDividerBounds(RecyclerView parent, View child) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        int translationX = (int) child.getTranslationX();
        int translationY = (int) child.getTranslationY();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        bounds.left = parent.getPaddingLeft() + lp.getMarginStart() + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - lp.getMarginEnd() + translationX;
        // The band starts at the child's bottom and reaches bottomDividerSize into the reserved
        // bottom offset.
        bounds.top = child.getBottom() + translationY;
        bounds.bottom = child.getBottom() + translationY + bottomDividerSize;
        return bounds;
    }

    /**
     * 2列目以降の場合は描画済みとみなす
     *
     * @param childPosition 子Viewのアダプタ上の位置
     * @param parent        対象の RecyclerView
     * @return 描画済みとみなす場合は true
     */
    private boolean wasDividerAlreadyDrawn(int childPosition, RecyclerView parent) {
        boolean alreadyDrawn = false;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            final int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(childPosition, spanCount);
            // The span index comes from the lookup for this adapter position; with any other
            // layout manager every item draws.
            if (spanIndex > 0) {
                alreadyDrawn = true;
            }

        }
        return alreadyDrawn;
    }
}
