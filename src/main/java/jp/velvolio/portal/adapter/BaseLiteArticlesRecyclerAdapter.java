/*
 * Turns a list of article items into RecyclerView rows of several layouts, with an optional blank
 * header row whose height is set from outside. Each row's view type comes from its item, except
 * position 0, which becomes the header whenever headerViewHeight is zero or more. In that case
 * getRealItemPosition shifts adapter positions down by one to index the list, and the click
 * listeners, the native ad bind and clear calls and getItem all map positions through it.
 * Scroll-event rows attach a pre-draw listener that reports each item once through FAUtils, gated
 * by the isSelected and isAttached flags set through setSelected, attach and detach.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.component.RecyclerViewChangeObserver;
import jp.velvolio.portal.component.TopAdjustAspectRatioTransformation;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.utils.DateFormatUtils;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;

public class BaseLiteArticlesRecyclerAdapter extends RecyclerView.Adapter<BaseLiteArticlesRecyclerAdapter.ViewHolder>
        implements RecyclerViewChangeObserver {

    private static final String TAG = BaseLiteArticlesRecyclerAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private List<TopArticlesCommonListItem> topLiteCommonList;
    private Context context;
    /**
     * -1 means no header; any value of zero or more both turns the header row on and becomes its
     * minimum height in pixels.
     */
    protected int headerViewHeight = -1;

    /**
     * Only the scroll-event rows read these two flags, and they send nothing unless both are true.
     */
    private boolean isSelected;
    private boolean isAttached;

    protected BaseLiteArticlesRecyclerAdapter(Context context, List<TopArticlesCommonListItem> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // The list is kept by reference, so changes made here, such as clear(), are seen by
        // whoever passed it in, and the reverse.
        this.topLiteCommonList = list;
    }

    public void clearAllItems() {
        // The size is read before clear(), after which it would be zero and the removal notice
        // would cover no rows.
        int size = topLiteCommonList.size();
        topLiteCommonList.clear();
        // The list's rows follow the header row, when there is one.
        notifyItemRangeRemoved(hasHeaderView() ? 1 : 0, size);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 3 shows list index 2; without one,
        // position 3 shows index 3.
        if (hasHeaderView() && position == 0) {
            // dummy header view
            return UqConstants.VIEW_TYPE_DUMMY_HEADER;
        } else {
            return getItem(position).getViewType();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each clickable row resolves its position when clicked, not when created, so recycled
        // holders report the item they currently show.
        switch (viewType) {
            case UqConstants.VIEW_TYPE_MEDIUM: // lite medium
                final LiteMediumViewHolder mediumViewHolder = new LiteMediumViewHolder(
                        mInflater.inflate(R.layout.listview_top_lite_medium_image, parent, false));
                mediumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A negative adapter position means the holder has no bound position, for
                        // example while it is being removed, so the click is dropped.
                        if (mediumViewHolder.getAdapterPosition() < 0) { return; }
                        int position = getRealItemPosition(mediumViewHolder.getAdapterPosition());
                        // The bounds check guards against a list that has shrunk since the row was
                        // laid out, for example after clearAllItems.
                        if (0 <= position && position < topLiteCommonList.size()) {
                            onLiteArticlesClicked(topLiteCommonList.get(position), position);
                        }
                    }
                });
                return mediumViewHolder;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE: // lite small
                final LiteSmallViewHolder smallViewHolder = new LiteSmallViewHolder(
                        mInflater.inflate(R.layout.listview_top_lite_small_no_image, parent, false));
                smallViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (smallViewHolder.getAdapterPosition() < 0) { return; }
                        int position = getRealItemPosition(smallViewHolder.getAdapterPosition());
                        if (0 <= position && position < topLiteCommonList.size()) {
                            // Rows whose item holds a native ad do not report the row click
                            // through onLiteArticlesClicked.
                            if (topLiteCommonList.get(position).getNativeAd() == null) {
                                onLiteArticlesClicked(topLiteCommonList.get(position), position);
                            }
                        }
                    }
                });
                return smallViewHolder;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP: // lite small cp news
                final LiteSmallCpViewHolder smallCpViewHolder = new LiteSmallCpViewHolder(
                        mInflater.inflate(R.layout.listview_top_lite_small_cp, parent, false));
                smallCpViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (smallCpViewHolder.getAdapterPosition() < 0) { return; }
                        int position = getRealItemPosition(smallCpViewHolder.getAdapterPosition());
                        if (0 <= position && position < topLiteCommonList.size()) {
                            if (topLiteCommonList.get(position).getNativeAd() == null) {
                                onLiteArticlesClicked(topLiteCommonList.get(position), position);
                            }
                        }
                    }
                });
                return smallCpViewHolder;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN: // lite small cp news main
                final LiteSmallCpViewHolder smallCpMainViewHolder = new LiteSmallCpViewHolder(
                        mInflater.inflate(R.layout.listview_top_lite_small_cp_main, parent, false));
                smallCpMainViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (smallCpMainViewHolder.getAdapterPosition() < 0) { return; }
                        int position = getRealItemPosition(smallCpMainViewHolder.getAdapterPosition());
                        if (0 <= position && position < topLiteCommonList.size()) {
                            if (topLiteCommonList.get(position).getNativeAd() == null) {
                                onLiteArticlesClicked(topLiteCommonList.get(position), position);
                            }
                        }
                    }
                });
                return smallCpMainViewHolder;
            case UqConstants.VIEW_TYPE_COPY_RIGHT: // lite copyright
                return new LiteTopicCopyrightViewHolder(
                        mInflater.inflate(R.layout.listview_top_footer, parent, false));
            case UqConstants.VIEW_TYPE_GENRE_LIST: // lite genre list
                final GenreListViewHolder genreListViewHolder = new GenreListViewHolder(
                        mInflater.inflate(R.layout.listview_top_genre_list, parent, false));
                genreListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (genreListViewHolder.getAdapterPosition() < 0) { return; }
                        int position = getRealItemPosition(genreListViewHolder.getAdapterPosition());
                        if (0 <= position && position < topLiteCommonList.size()) {
                            onGenreListClicked(topLiteCommonList.get(position), position);
                        }
                    }
                });
                return genreListViewHolder;
            case UqConstants.VIEW_TYPE_SCROLL_EVENT_MEASUREMENT: // lite scroll event
                // A bare view with no layout file; it exists only so its holder can hang a
                // pre-draw listener on it.
                return new LiteScrollEventViewHolder(
                        new View(context));
            case UqConstants.VIEW_TYPE_DUMMY_HEADER: // dummy header view
                View dummyHeaderView = new View(context);
                dummyHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // This sets the height once at creation; onBindViewHolder sets it again, so a
                // later setHeaderView also reaches a recycled header holder.
                dummyHeaderView.setMinimumHeight(headerViewHeight);
                return new DummyHeaderViewHolder(dummyHeaderView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseLiteArticlesRecyclerAdapter.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder built a holder of the matching class for each
        // of these view types.
        switch (getItemViewType(position)) {
            case UqConstants.VIEW_TYPE_MEDIUM:
                ((LiteMediumViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE:
                ((LiteSmallViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP:
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN:
                ((LiteSmallCpViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_COPY_RIGHT:
                ((LiteTopicCopyrightViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_GENRE_LIST:
                ((GenreListViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_SCROLL_EVENT_MEASUREMENT:
                ((LiteScrollEventViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_DUMMY_HEADER:
                ((DummyHeaderViewHolder) holder).updateViewHeight(headerViewHeight);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // For example, a header plus 10 items gives 11 rows; a null list counts as empty here.
        int count = hasHeaderView() ? 1 : 0;
        if (topLiteCommonList != null) {
            count += topLiteCommonList.size();
        }
        return count;
    }

    @Override
    public void onViewAttachedToWindow(BaseLiteArticlesRecyclerAdapter.ViewHolder holder) {
        // The header is skipped because it has no item; with a header present,
        // getRealItemPosition(0) would return 0 and touch the first item's ad.
        if (holder.getAdapterPosition() < 0 || holder instanceof DummyHeaderViewHolder) { return; }
        int position = getRealItemPosition(holder.getAdapterPosition());
        if (0 <= position && position < topLiteCommonList.size()) {
            TopArticlesCommonListItem item = topLiteCommonList.get(position);
            // The ad is bound when its row enters the window and its data is cleared when the row
            // leaves, in onViewDetachedFromWindow below.
            if (item.getNativeAd() != null) {
                item.getNativeAd().bind();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseLiteArticlesRecyclerAdapter.ViewHolder holder) {
        if (holder.getAdapterPosition() < 0 || holder instanceof DummyHeaderViewHolder) { return; }
        int position = getRealItemPosition(holder.getAdapterPosition());
        if (0 <= position && position < topLiteCommonList.size()) {
            TopArticlesCommonListItem item = topLiteCommonList.get(position);
            if (item.getNativeAd() != null) {
                item.getNativeAd().clearAdData();
            }
        }
    }

    /**
     * Base holder for every row type, header and scroll-event rows included; each one gets the
     * pressed-state background.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private ViewHolder(View view) {
            super(view);
            view.setBackgroundResource(R.drawable.style_article_pressed);
        }
    }

    private class LiteMediumViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        ImageView topLiteMediumImage;
        TextView topLiteMediumTitle;
        TextView topLiteMediumMark;

        private LiteMediumViewHolder(final View view) {
            super(view);

            topLiteMediumImage = view.findViewById(R.id.topLiteMediumImage);
            topLiteMediumTitle = view.findViewById(R.id.topLiteMediumTitle);
            topLiteMediumMark = view.findViewById(R.id.topLiteMediumMark);

            FontSizeUtils.setFontSize(context, topLiteMediumTitle);
            FontSizeUtils.setFontSize(context, topLiteMediumMark);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            // For genre 3 and subgenre 5 this builds "filler_3_5_m"; the resource id is looked up
            // on every bind, even when a thumbnail URL is used instead.
            String fillerImageFileName = getFillerImageFile(data, "_m");
            int resourceId = getFillerResourceId(fillerImageFileName, "_m");

            // getThumbUrl must not return null here; an empty string falls back to the bundled
            // filler image.
            if (!data.getThumbUrl().isEmpty()) {
                // Remote thumbnails pass through TopAdjustAspectRatioTransformation with 4 and 3,
                // and the placeholder shows while they load.
                Picasso.get().load(data.getThumbUrl()).transform(
                        new TopAdjustAspectRatioTransformation(4, 3)).placeholder(R.drawable.placeholder).into(topLiteMediumImage);
            } else {
                Picasso.get().load(resourceId).placeholder(R.drawable.placeholder).into(topLiteMediumImage);
            }

            topLiteMediumTitle.setText(data.getTitle());
            UqApplication.setMarkType(data.getMarkType(), topLiteMediumMark, context);
        }
    }

    private class LiteSmallViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        TextView topLiteSmallTitle;
        TextView topLiteSmallMark;
        RelativeLayout infeedLayout;
        FrameLayout adLayout;
        UqApplication uqApplication = (UqApplication) context.getApplicationContext();

        private LiteSmallViewHolder(final View view) {
            super(view);

            topLiteSmallTitle = view.findViewById(R.id.topLiteSmallTitle);
            topLiteSmallMark = view.findViewById(R.id.topLiteSmallMark);

            FontSizeUtils.setFontSize(context, topLiteSmallTitle);
            FontSizeUtils.setFontSize(context, topLiteSmallMark);

            infeedLayout = view.findViewById(R.id.topLiteSmallLayout);
            adLayout = view.findViewById(R.id.topLiteSmallAdLayout);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            // For an ad item, the ad fills infeedLayout and the text views are blanked, so a
            // recycled holder keeps no earlier article's title or mark.
            if (data.getNativeAd() != null) {
                infeedLayout.setVisibility(View.VISIBLE);
                data.getNativeAd().bind(infeedLayout);
                topLiteSmallTitle.setText(null);
                // ad mark
                UqApplication.setMarkType(UqConstants.TOP_MARK_NOTHING, topLiteSmallMark, context);
            } else {
                // removeAllViews drops any ad views left in infeedLayout by an ad item this holder
                // showed before.
                infeedLayout.setVisibility(View.GONE);
                infeedLayout.removeAllViews();
                topLiteSmallTitle.setText(data.getTitle());
                UqApplication.setMarkType(data.getMarkType(), topLiteSmallMark, context);
            }
        }
    }

    private class LiteSmallCpViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        TextView topLiteSmallTitle;
        TextView topLiteSmallTimestamp;
        TextView topLiteSmallCpName;
        RelativeLayout infeedLayout;
        UqApplication uqApplication = (UqApplication) context.getApplicationContext();

        private LiteSmallCpViewHolder(final View view) {
            super(view);

            topLiteSmallTitle = view.findViewById(R.id.topLiteSmallTitle);
            topLiteSmallTimestamp = view.findViewById(R.id.topLiteSmallTimestamp);
            topLiteSmallCpName = view.findViewById(R.id.topLiteSmallCpName);

            FontSizeUtils.setFontSize(context, topLiteSmallTitle);
            FontSizeUtils.setFontSize(context, topLiteSmallTimestamp);
            FontSizeUtils.setFontSize(context, topLiteSmallCpName);

            infeedLayout = view.findViewById(R.id.topLiteSmallLayout);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            // Same ad or article split as LiteSmallViewHolder, but this layout has timestamp and
            // provider name fields instead of a mark.
            if (data.getNativeAd() != null) {
                infeedLayout.setVisibility(View.VISIBLE);
                data.getNativeAd().bind(infeedLayout);
                topLiteSmallTitle.setText(null);
                topLiteSmallTimestamp.setText(null);
                topLiteSmallCpName.setText(null);
            } else {
                infeedLayout.setVisibility(View.GONE);
                infeedLayout.removeAllViews();
                topLiteSmallTitle.setText(data.getTitle());
                String timestamp = DateFormatUtils.formatTimestamp(data.getTimestamp());

                // Visibility is set in both directions because a recycled holder may have hidden
                // the timestamp for an earlier item.
                if (timestamp.isEmpty()) {
                    topLiteSmallTimestamp.setVisibility(View.GONE);
                } else {
                    topLiteSmallTimestamp.setVisibility(View.VISIBLE);
                    topLiteSmallTimestamp.setText(timestamp);
                }
                topLiteSmallCpName.setText(data.getCpName());
            }
        }
    }

    private class LiteTopicCopyrightViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        TextView topFooterTitle;

        private LiteTopicCopyrightViewHolder(final View view) {
            super(view);

            topFooterTitle = view.findViewById(R.id.topFooterTitle);

            FontSizeUtils.setFontSize(context, topFooterTitle);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            topFooterTitle.setText(data.getRawTitle());
        }
    }

    private class GenreListViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        TextView topGenreListTitle;

        private GenreListViewHolder(final View view) {
            super(view);

            topGenreListTitle = view.findViewById(R.id.topGenreListTitle);

            FontSizeUtils.setFontSize(context, topGenreListTitle);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            topGenreListTitle.setText(data.getTitle());
        }
    }

    private class LiteScrollEventViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {
        private ViewTreeObserver.OnPreDrawListener preDrawListener;

        private LiteScrollEventViewHolder(final View view) {
            super(view);
        }

        private void onBindItemViewHolder(final TopArticlesCommonListItem data) {
            // A listener left from an earlier bind of this row watches an item no longer shown.
            itemView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            // Items already reported get no listener, so each item object sends its scroll event
            // at most once across rebinds.
            if (!data.isSendScrollEvent()) {
                itemView.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself once the adapter is detached, the event was
                        // already sent, or sending succeeds; otherwise it retries on every
                        // pre-draw, for example until setSelected(true) is called.
                        if (!isAttached || data.isSendScrollEvent() || sendScrollEvent(data)) {
                            itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        // Returning true lets the frame draw; the listener only watches and never
                        // cancels drawing.
                        return true;
                    }
                });
            }
        }

        /**
         * Sends only while the adapter is attached and selected, the holder has a bound position,
         * the item has not been reported and its content type is non-empty; the flag is stored on
         * the item, not the holder.
         */
        private boolean sendScrollEvent(final TopArticlesCommonListItem data) {
            if (isAttached && isSelected && getAdapterPosition() != RecyclerView.NO_POSITION
                    && !data.isSendScrollEvent() && !TextUtils.isEmpty(data.getContentType())) {
                FAUtils.instance(context).scrollFAEvent(data.getContentType());
                data.setSendScrollEvent(true);
                return true;
            }
            return false;
        }
    }

    // Override to trigger event
    protected void onLiteArticlesClicked(final TopArticlesCommonListItem listItem, final int position) {
    }

    // Override to trigger event
    protected void onGenreListClicked(final TopArticlesCommonListItem listItem, final int position) {
    }

    /**
     * Takes an adapter position: with a header, position 5 reads list index 4, and position 0 also
     * reads index 0.
     */
    public TopArticlesCommonListItem getItem(int position) {
        return topLiteCommonList.get(getRealItemPosition(position));
    }

    @Override
    public void setHeaderView(int headerViewHeight) {
        this.headerViewHeight = headerViewHeight;
        notifyDataSetChanged();
    }

    // dummy headerView
    private class DummyHeaderViewHolder extends BaseLiteArticlesRecyclerAdapter.ViewHolder {

        public DummyHeaderViewHolder(final View view) {
            super(view);
        }

        public void updateViewHeight(int viewHeight) {
            itemView.setMinimumHeight(viewHeight);
        }
    }

    private String getFillerImageFile(final TopArticlesCommonListItem item, final String sizeSuffix) {
        // The name joins the genre id, subgenre id and size suffix, matched against mipmap
        // resource names.
        return "filler_" + item.getGenreId() + "_" + item.getSubGenreId() + sizeSuffix;
    }

    private int getFillerResourceId(final String imageName, final String sizeSuffix) {
        // getIdentifier returns 0 when no mipmap of that name exists, which leads to the
        // "filler_dummy" fallback with the same suffix.
        int resourceId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());

        if (resourceId != 0) {
            return resourceId;
        }

        String dummyName = "filler" + "_dummy" + sizeSuffix;
        return context.getResources().getIdentifier(dummyName, "mipmap", context.getPackageName());
    }

    public int getRealItemPosition(int position) {
        // With a header, position 4 becomes 3, while position 0, the header, comes back unchanged;
        // without a header, positions pass through as they are.
        return hasHeaderView() && position > 0 ? --position : position;
    }

    public boolean hasHeaderView() {
        return headerViewHeight >= 0;
    }

    /**
     * Scroll events wait until this is true; rows already drawn retry on their next pre-draw.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void attach() {
        isAttached = true;
    }

    public void detach() {
        // After detach, every pending scroll listener removes itself at its next pre-draw and is
        // only re-added when its row is bound again.
        isAttached = false;
    }
}
