/*
 * Article list adapter for the main tab in the lite layout; it passes context and items to
 * BaseLiteArticlesRecyclerAdapter and adds nothing.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;

import java.util.List;

import jp.velvolio.portal.model.TopArticlesCommonListItem;

public class TopLiteMainRecyclerAdapter extends BaseLiteArticlesRecyclerAdapter {
    private static final String TAG = "TopLiteMainRecyclerAdapter";

    protected TopLiteMainRecyclerAdapter(Context context, List<TopArticlesCommonListItem> items) {
        super(context, items);
    }
}
