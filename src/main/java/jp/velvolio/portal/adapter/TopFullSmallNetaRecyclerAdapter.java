/*
 * Adapter that adds nothing to BaseArticlesRecyclerAdapter beyond a log tag and a protected
 * constructor that passes the context and item list up.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;

import java.util.List;

import jp.velvolio.portal.model.TopArticlesCommonListItem;

public class TopFullSmallNetaRecyclerAdapter extends BaseArticlesRecyclerAdapter {

    private static final String TAG = TopFullSmallNetaRecyclerAdapter.class.getSimpleName();

    protected TopFullSmallNetaRecyclerAdapter(Context context, List<TopArticlesCommonListItem> list) {
        super(context, list);
    }
}
