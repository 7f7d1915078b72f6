/*
 * Endless-scroll listener over a grid layout; it inherits BaseEndScrollListener and only sets
 * extraViewCount to 1.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * TopFullSmallNeta Endless Scroll Listener
 */
public class TopFullSmallNetaEndScrollListener extends BaseEndScrollListener {

    protected TopFullSmallNetaEndScrollListener(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.extraViewCount = 1;
    }
}
