/*
 * Grid-layout endless-scroll listener built on BaseEndScrollListener, setting extraViewCount to 1
 * after the base constructor.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * TopFullMain Endless Scroll Listener
 */
public class TopFullMainEndScrollListener extends BaseEndScrollListener {

    protected TopFullMainEndScrollListener(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.extraViewCount = 1;
    }
}
