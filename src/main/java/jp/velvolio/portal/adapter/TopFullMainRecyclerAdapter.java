/*
 * Adapter that adds nothing to BaseArticlesRecyclerAdapter beyond a per-instance TAG field and a
 * protected constructor that passes context and list up.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;

import java.util.List;

import jp.velvolio.portal.model.TopArticlesCommonListItem;

public class TopFullMainRecyclerAdapter extends BaseArticlesRecyclerAdapter {

    protected final String TAG = TopFullMainRecyclerAdapter.class.getSimpleName();

    protected TopFullMainRecyclerAdapter(Context context, List<TopArticlesCommonListItem> list) {
        super(context, list);
    }
}
