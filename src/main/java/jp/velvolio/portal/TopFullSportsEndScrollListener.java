/*
 * Grid endless-scroll listener that passes its manager to BaseEndScrollListener and then sets
 * extraViewCount to 1.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * TopFullSports Endless Scroll Listener
 */
public class TopFullSportsEndScrollListener extends BaseEndScrollListener {

    protected TopFullSportsEndScrollListener(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.extraViewCount = 1;
    }
}
