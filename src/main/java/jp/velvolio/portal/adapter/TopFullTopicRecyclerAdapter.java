/*
 * Article list adapter for the topic tab in the full layout; it passes context and items to
 * BaseArticlesRecyclerAdapter and adds nothing.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;

import java.util.List;

import jp.velvolio.portal.model.TopArticlesCommonListItem;

public class TopFullTopicRecyclerAdapter extends BaseArticlesRecyclerAdapter {
    private static final String TAG = "TopFullTopicRecyclerAdapter";

    protected TopFullTopicRecyclerAdapter(Context context, List<TopArticlesCommonListItem> items) {
        super(context, items);
    }
}
