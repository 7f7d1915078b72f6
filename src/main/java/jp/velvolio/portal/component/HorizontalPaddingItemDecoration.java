/*
 * Adds nothing of its own; the constructor passes the context to
 * BaseHorizontalPaddingItemDecoration.
 */
package jp.velvolio.portal.component;

import android.content.Context;

public class HorizontalPaddingItemDecoration extends BaseHorizontalPaddingItemDecoration {
    public HorizontalPaddingItemDecoration(Context context) {
        super(context);
    }
}
