/*
 * Linear-layout endless-scroll listener built on BaseEndScrollListener, with extraViewCount set to
 * 1 after construction.
 */
package jp.velvolio.portal;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * TopLite Endless Scroll Listener
 */
public class TopLiteEndScrollListener extends BaseEndScrollListener {

    protected TopLiteEndScrollListener(LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.extraViewCount = 1;
    }

}
