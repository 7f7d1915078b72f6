/*
 * Endless-scroll listener for a grid layout, relying on BaseEndScrollListener with extraViewCount
 * set to 1 afterward.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * TopFullTopic Endless Scroll Listener
 */
public class TopFullTopicEndScrollListener extends BaseEndScrollListener {

    protected TopFullTopicEndScrollListener(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.extraViewCount = 1;
    }
}
