/*
 * A TabLayout that after each measure spreads tabs across the available width when they fit. It
 * compares each tab's measured width with the average share of the layout width. If the tabs fit
 * overall but some exceed the average, narrower tabs get a minimum width that splits the remaining
 * space evenly. It then picks MODE_FIXED only when the tabs fit and none is wider than the
 * average, and otherwise MODE_SCROLLABLE.
 */
package jp.velvolio.portal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no tabs there is nothing to size, and the average below would divide by zero.
        if (this.getTabCount() == 0) {
            return;
        }
        try {
            ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);
            int tabCount = tabStrip.getChildCount();

            int total = 0;
            int maxWidth = 0;
            int overAverageCount = 0;
            int overAverageTotal = 0;
            // Example: a layout width of 400 with 4 tabs gives an average of 100.
            double averageWidth = (float) this.getMeasuredWidth() / tabCount;

            for (int i = 0; i < tabCount; i++) {
                int width = tabStrip.getChildAt(i).getMeasuredWidth();
                total += width;
                // maxWidth ends up holding the widest tab.
                if (maxWidth < width) {
                    maxWidth = width;
                }

                // overAverageCount and overAverageTotal count tabs wider than the average.
                if (averageWidth < width) {
                    overAverageTotal += width;
                    overAverageCount++;
                }
            }

            // Example: widths 150, 60, 60, 60 total 330, which fits in 400; the widest (150)
            // exceeds the average and one tab of four is over it. Each narrower tab then gets a
            // minimum width of (400 - 150) / 3 = 83. The count check also keeps the divisor
            // nonzero.
            if (averageWidth < maxWidth && total <= this.getMeasuredWidth() && tabCount != overAverageCount) {
                // 平均幅より狭いタブを広げて残りの幅を均等に分ける
                int newMinWidth = (int) ((float) (this.getMeasuredWidth() - overAverageTotal) / (tabCount - overAverageCount));
                for (int j = 0; j < tabCount; j++) {
                    if (tabStrip.getChildAt(j).getMeasuredWidth() < averageWidth) {
                        tabStrip.getChildAt(j).setMinimumWidth(newMinWidth);
                    }
                }
            }
            // In the example maxWidth 150 exceeds the average, so the mode becomes scrollable;
            // fixed needs every tab at or under the average and a total that fits.
            int tabMode = (total <= this.getMeasuredWidth() && averageWidth >= maxWidth) ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE;
            this.setTabMode(tabMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
