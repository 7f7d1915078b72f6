/*
 * Endless-scroll listener for a grid layout that reuses BaseEndScrollListener and only sets
 * extraViewCount to 1 after construction.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * TopFullEntertainment Endless Scroll Listener
 */
public class TopFullEntertainmentEndScrollListener extends BaseEndScrollListener {

    protected TopFullEntertainmentEndScrollListener(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.extraViewCount = 1;
    }
}
