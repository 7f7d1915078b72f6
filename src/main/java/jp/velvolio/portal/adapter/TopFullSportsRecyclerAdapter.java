/*
 * Adapter that adds nothing to BaseArticlesRecyclerAdapter beyond a log tag and a public
 * constructor, so code outside the package can create it directly.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;

import java.util.List;

import jp.velvolio.portal.model.TopArticlesCommonListItem;

public class TopFullSportsRecyclerAdapter extends BaseArticlesRecyclerAdapter {

    private static final String TAG = TopFullSportsRecyclerAdapter.class.getSimpleName();

    public TopFullSportsRecyclerAdapter(Context context, List<TopArticlesCommonListItem> list) {
        super(context, list);
    }
}
