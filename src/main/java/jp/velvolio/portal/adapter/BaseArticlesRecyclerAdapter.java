package jp.velvolio.portal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.chuross.AspectRatioImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.component.CropSquareTopTransformation;
import jp.velvolio.portal.component.RecyclerViewChangeObserver;
import jp.velvolio.portal.component.TopAdjustAspectRatioTransformation;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.utils.DateFormatUtils;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;

/**
 * 基底記事一覧リサイクルアダプタークラス
 */
public class BaseArticlesRecyclerAdapter extends RecyclerView.Adapter<BaseArticlesRecyclerAdapter.ViewHolder> implements RecyclerViewChangeObserver {
    private static final String TAG = BaseArticlesRecyclerAdapter.class.getSimpleName();

    // コンテキスト取得
    protected Context context;

    // ヘッダービューの高さ（負の値の場合はヘッダーなし）
    protected int headerViewHeight = -1;

    protected boolean useStaggeredGridLayoutManager = false;


    /** 記事一覧のリスト */
    protected List<TopArticlesCommonListItem> topFullCommonList;

    /** インフレーター */
    protected LayoutInflater mInflater;

    /**
     * Set through setSelected. The scroll event is sent only while this is true, and a row waiting
     * for it keeps its pre-draw listener until it turns true.
     */
    private boolean isSelected;
    /**
     * Set by attach and cleared by detach. While it is false, sendScrollEvent sends nothing and a
     * pending pre-draw listener removes itself on its next call, so a row bound while detached
     * stays silent until it is bound again.
     */
    private boolean isAttached;

    /**
     * Common base of every holder created here, so onCreateViewHolder can return any of them and
     * onBindViewHolder casts back by view type. Every row gets the pressed-state background, the
     * invisible header and scroll rows included.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder(View itemView) {
            super(itemView);
            // Set default item background resource
            itemView.setBackgroundResource(R.drawable.style_article_pressed);
        }
    }

    /**
     * S記事用項目表示の為のクラス
     */
    private class SmallViewHolder extends ViewHolder {
        ImageView topFullSmallImage;
        TextView topFullSmallTitle;
        TextView topFullSmallTimestamp;
        TextView topFullSmallCpName;
        TextView topFullSmallMark;
        UqApplication uqApplication;
        RelativeLayout infeedLayout;

        private SmallViewHolder(View itemView) {
            super(itemView);

            // Inflating with the parent gives itemView the parent's layout params, which
            // setFullSpan needs in order to make this row span the grid.
            setFullSpan(itemView, true);
            // The application context is cast to UqApplication, so construction throws
            // ClassCastException if the app runs with another application class.
            uqApplication = (UqApplication) context.getApplicationContext();

            topFullSmallImage = itemView.findViewById(R.id.topFullSmallImage);
            topFullSmallTitle = itemView.findViewById(R.id.topFullSmallTitle);
            topFullSmallTimestamp = itemView.findViewById(R.id.topFullSmallTimestamp);
            topFullSmallCpName = itemView.findViewById(R.id.topFullSmallCpName);
            topFullSmallMark = itemView.findViewById(R.id.topFullSmallMark);
            FontSizeUtils.setFontSize(context, topFullSmallTitle);
            FontSizeUtils.setFontSize(context, topFullSmallTimestamp);
            FontSizeUtils.setFontSize(context, topFullSmallCpName);
            FontSizeUtils.setFontSize(context, topFullSmallMark);
            infeedLayout = itemView.findViewById(R.id.topFullSmallLayout);
        }

        /**
         * Holders are reused across items, so each branch undoes what the other may have set: an
         * ad row shows infeedLayout and blanks the article views, and an article row hides and
         * empties infeedLayout.
         */
        private void onBindItemViewHolder(final TopArticlesCommonListItem data) {
            if (data.getNativeAd() != null) {
                // Display Native Ad
                infeedLayout.setVisibility(View.VISIBLE);
                data.getNativeAd().bind(infeedLayout);
                // Clear old images, and stop a load still pending for an earlier article
                Picasso.get().cancelRequest(topFullSmallImage);
                topFullSmallImage.setImageDrawable(null);
                // Clear old texts
                topFullSmallTitle.setText(null);
                // Only the text is emptied here; the timestamp's visibility stays whatever the
                // last article bind left, GONE or VISIBLE.
                topFullSmallTimestamp.setText("");
                topFullSmallCpName.setText(null);
                // TOP_MARK_NOTHING replaces the previous article's mark type, so a reused row does
                // not keep its old mark.
                UqApplication.setMarkType(UqConstants.TOP_MARK_NOTHING, topFullSmallMark, context);
            } else {
                // Clear old ad data
                infeedLayout.setVisibility(View.GONE);
                // Empties the layout the ad was bound into, so content from an earlier ad cannot
                // reappear the next time the layout is shown.
                infeedLayout.removeAllViews();

                // The name is built from this item's genre and sub-genre, and getFillerResourceId
                // turns it into a mipmap id, falling back to filler_dummy_s when no such image
                // exists.
                String fillerImage = getFillerImageFile(data, "_s");
                int resId = getFillerResourceId(fillerImage, "_s");

                // With a thumbnail URL the filler is only the error image, shown if the download
                // fails; with a null or empty URL the filler itself is loaded. Either way an
                // article row gets an image unless both filler resources are missing.
                if (data.getThumbUrl() != null && !data.getThumbUrl().isEmpty()) {
                    Picasso.get().load(data.getThumbUrl())
                            .error(resId)
                            .transform(new CropSquareTopTransformation())
                            .placeholder(R.drawable.placeholder)
                            .into(topFullSmallImage);
                } else {
                    Picasso.get().load(resId)
                            .placeholder(R.drawable.placeholder)
                            .into(topFullSmallImage);
                }
                topFullSmallTitle.setText(data.getTitle());
                String sTimestamp = DateFormatUtils.formatTimestamp(data.getTimestamp());
                // An empty formatted timestamp hides the view so it takes no space. Visibility is
                // set in both branches because a reused holder may carry GONE from an earlier
                // item.
                if (sTimestamp.isEmpty()) {
                    topFullSmallTimestamp.setVisibility(View.GONE);
                } else {
                    topFullSmallTimestamp.setVisibility(View.VISIBLE);
                    topFullSmallTimestamp.setText(sTimestamp);
                }
                topFullSmallCpName.setText(data.getCpName());
                UqApplication.setMarkType(data.getMarkType(), topFullSmallMark, context);
            }
        }
    }

    /**
     * Serves both the medium and first-bottom-medium layouts. Unlike the small and large holders
     * it has no ad branch and never calls setFullSpan, so in a staggered grid it takes a single
     * column.
     */
    protected class MediumViewHolder extends ViewHolder {
        AspectRatioImageView topFullMediumImage;
        TextView topFullMediumTitle;
        TextView topFullMediumTimestamp;
        TextView topFullMediumCpName;
        TextView topFullMediumMark;

        protected MediumViewHolder(View itemView) {
            super(itemView);

            topFullMediumImage = itemView.findViewById(R.id.topFullMediumImage);
            topFullMediumTitle = itemView.findViewById(R.id.topFullMediumTitle);
            topFullMediumTimestamp = itemView.findViewById(R.id.topFullMediumTimestamp);
            topFullMediumCpName = itemView.findViewById(R.id.topFullMediumCpName);
            topFullMediumMark = itemView.findViewById(R.id.topFullMediumMark);
            FontSizeUtils.setFontSize(context, topFullMediumTitle);
            FontSizeUtils.setFontSize(context, topFullMediumTimestamp);
            FontSizeUtils.setFontSize(context, topFullMediumCpName);
            FontSizeUtils.setFontSize(context, topFullMediumMark);
        }

        /**
         * Loads the thumbnail through TopAdjustAspectRatioTransformation(4, 3), or the _m filler
         * when there is no URL, then sets the texts; the timestamp is shown as formatted, even
         * when it is empty.
         */
        protected void onBindItemViewHolder(TopArticlesCommonListItem data, int position) {
            String fillerImage = getFillerImageFile(data, "_m");
            int resId = getFillerResourceId(fillerImage, "_m");

            if (data.getThumbUrl() != null && !data.getThumbUrl().isEmpty()) {
                Picasso.get().load(data.getThumbUrl())
                        .error(resId)
                        .transform(new TopAdjustAspectRatioTransformation(4, 3))
                        .placeholder(R.drawable.placeholder)
                        .into(topFullMediumImage);
            } else {
                Picasso.get().load(resId)
                        .placeholder(R.drawable.placeholder)
                        .into(topFullMediumImage);
            }
            topFullMediumTitle.setText(data.getTitle());
            String sTimestamp = DateFormatUtils.formatTimestamp(data.getTimestamp());
            topFullMediumTimestamp.setText(sTimestamp);
            topFullMediumCpName.setText(data.getCpName());
            UqApplication.setMarkType(data.getMarkType(), topFullMediumMark, context);
        }
    }

    /**
     * L記事用項目表示の為のクラス
     */
    private class LargeViewHolder extends ViewHolder {
        AspectRatioImageView topFullLargeImage;
        TextView topFullLargeTitle;
        TextView topFullLargeTimestamp;
        TextView topFullLargeCpName;
        TextView topFullLargeMark;
        UqApplication uqApplication;
        RelativeLayout infeedLayout;

        private LargeViewHolder(View itemView) {
            super(itemView);

            topFullLargeImage = itemView.findViewById(R.id.topFullLargeImage);
            topFullLargeTitle = itemView.findViewById(R.id.topFullLargeTitle);
            topFullLargeTimestamp = itemView.findViewById(R.id.topFullLargeTimestamp);
            topFullLargeCpName = itemView.findViewById(R.id.topFullLargeCpName);
            topFullLargeMark = itemView.findViewById(R.id.topFullLargeMark);
            FontSizeUtils.setFontSize(context, topFullLargeTitle);
            FontSizeUtils.setFontSize(context, topFullLargeTimestamp);
            FontSizeUtils.setFontSize(context, topFullLargeCpName);
            FontSizeUtils.setFontSize(context, topFullLargeMark);
            infeedLayout = itemView.findViewById(R.id.topFullLargeLayout);
            uqApplication = (UqApplication) context.getApplicationContext();
        }

        /**
         * Same ad and article switch as the small holder, with _l fillers and a 20:9
         * transformation; here the timestamp view's visibility is never changed, only its text.
         */
        private void onBindItemViewHolder(final TopArticlesCommonListItem data) {
            if (data.getNativeAd() != null) {
                // Display Native Ad
                infeedLayout.setVisibility(View.VISIBLE);
                data.getNativeAd().bind(infeedLayout);
                // Clear old images, and stop a load still pending for an earlier article
                Picasso.get().cancelRequest(topFullLargeImage);
                topFullLargeImage.setImageDrawable(null);
                // Clear old texts
                topFullLargeTitle.setText(null);
                topFullLargeCpName.setText(null);
                topFullLargeTimestamp.setText(null);
                UqApplication.setMarkType(UqConstants.TOP_MARK_NOTHING, topFullLargeMark, context);
            } else {
                // Clear old ad data
                infeedLayout.setVisibility(View.GONE);
                infeedLayout.removeAllViews();

                String fillerImage = getFillerImageFile(data, "_l");
                int resId = getFillerResourceId(fillerImage, "_l");

                if (data.getThumbUrl() != null && !data.getThumbUrl().isEmpty()) {
                    Picasso.get().load(data.getThumbUrl())
                            .error(resId)
                            .transform(new TopAdjustAspectRatioTransformation(20, 9))
                            .placeholder(R.drawable.placeholder)
                            .into(topFullLargeImage);
                } else {
                    Picasso.get().load(resId)
                            .placeholder(R.drawable.placeholder)
                            .into(topFullLargeImage);
                }
                topFullLargeTitle.setText(data.getTitle());
                String sTimestamp = DateFormatUtils.formatTimestamp(data.getTimestamp());
                topFullLargeTimestamp.setText(sTimestamp);
                topFullLargeCpName.setText(data.getCpName());
                UqApplication.setMarkType(data.getMarkType(), topFullLargeMark, context);
            }
        }
    }

    /**
     * ジャンルリスト位置用項目表示の為のクラス
     */
    private class GenreListViewHolder extends ViewHolder {
        TextView topGenreListTitle;

        private GenreListViewHolder(View itemView) {
            super(itemView);

            // Spans all columns when the staggered grid flag is on.
            setFullSpan(itemView, true);
            topGenreListTitle = itemView.findViewById(R.id.topGenreListTitle);
            FontSizeUtils.setFontSize(context, topGenreListTitle);
        }

        /**
         * Binding changes nothing, so the row keeps what its layout and constructor set up; taps
         * reach onGenreListClicked through the listener added in onCreateViewHolder.
         */
        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
        }
    }

    /**
     * CopyRightView用項目表示の為のクラス
     */
    private class CopyrightViewHolder extends ViewHolder {
        TextView topFooterTitle;

        private CopyrightViewHolder(View itemView) {
            super(itemView);
            setFullSpan(itemView, true);

            topFooterTitle = itemView.findViewById(R.id.topFooterTitle);

            FontSizeUtils.setFontSize(context, topFooterTitle);
        }

        private void onBindItemViewHolder(TopArticlesCommonListItem data) {
            // Uses the raw title rather than getTitle.
            topFooterTitle.setText(data.getRawTitle());
        }
    }

    /**
     * ヘッダー位置にダミーを表示するためのクラス
     */
    private class DummyHeaderViewHolder extends ViewHolder {
        public DummyHeaderViewHolder(View itemView) {
            super(itemView);
            setFullSpan(itemView, true);
        }

        /**
         * Called on every bind with the current headerViewHeight, so a height changed through
         * setHeaderView reaches a recycled header row. With WRAP_CONTENT and no content, the
         * minimum height is the height the view takes.
         */
        public void updateViewHeight(int height) {
            itemView.setMinimumHeight(height);
        }
    }

    /**
     * アクセス解析用のスクロールイベント送信用のクラス
     */
    private class ScrollEventViewHolder extends ViewHolder {
        /**
         * The listener added by the latest bind, kept so the next bind can remove it; it is null
         * until the first bind of an item whose event is unsent.
         */
        private ViewTreeObserver.OnPreDrawListener preDrawListener;

        private ScrollEventViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * All five conditions must hold. Marking the item after sending stops every later listener
         * for the same item, even one belonging to another holder, so each item sends at most once
         * from this adapter; true tells the caller to drop its listener.
         */
        private boolean sendScrollEvent(final TopArticlesCommonListItem data) {
            if (isAttached &&
                    isSelected &&
                    getAdapterPosition() != RecyclerView.NO_POSITION &&
                    !data.isSendScrollEvent() &&
                    !TextUtils.isEmpty(data.getContentType())) {
                FAUtils.instance(context).scrollFAEvent(data.getContentType());
                data.setSendScrollEvent(true);
                return true;
            }

            return false;
        }

        private void onBindItemViewHolder(final TopArticlesCommonListItem data) {
            // A listener left from an earlier bind of this row watches an item no longer shown.
            itemView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            // スクロールイベントは未送信の時のみ
            if (!data.isSendScrollEvent()) {
                // The listener runs before each frame in which this row's view tree draws. It
                // stays registered while the adapter is attached but not yet selected, the row has
                // no position, or the content type is empty. It returns true so drawing is never
                // cancelled.
                itemView.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // isAttached が false の場合、または送信済み・送信成功の場合はリスナーを解除する
                        if (!isAttached || data.isSendScrollEvent() ||
                                sendScrollEvent(data)) {
                            itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 記事タップイベント
     *
     * @param position 記事リスト内のポジション
     */
    protected void onArticlesClicked(TopArticlesCommonListItem data, int position) {
    }

    /**
     * GenreList記事タップイベント
     *
     * @param position 記事リスト内のポジション
     */
    protected void onGenreListClicked(TopArticlesCommonListItem data, int position) {
    }

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param topFullArticles ジャンル毎の記事リスト
     */
    protected BaseArticlesRecyclerAdapter(Context context, List<TopArticlesCommonListItem> topFullArticles) {
        // The list is kept as passed in, not copied, so changes made to it elsewhere have to be
        // followed by the matching notify calls.
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.topFullCommonList = topFullArticles;
    }

    /**
     * 記事リストをempty
     */
    public void clearAllItems() {
        // The size is read before clear, since clear makes it 0. With a header and 5 items the
        // call is notifyItemRangeRemoved(1, 5), and the header row stays.
        final int size = topFullCommonList.size();
        topFullCommonList.clear();
        // The list's rows follow the header row, when there is one.
        notifyItemRangeRemoved(hasHeaderView() ? 1 : 0, size);
    }

    @Override
    public int getItemViewType(int position) {
        // ダミーヘッダー
        if (hasHeaderView() && position == 0) {
            // Position 0 is the header only when one exists; every other position goes through
            // getItem, which shifts by one for the header.
            return UqConstants.VIEW_TYPE_DUMMY_HEADER;
        }

        return getItem(position).getViewType();
    }

    @Override
    public BaseArticlesRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each article type gets a click listener that maps the holder's current adapter position
        // to a list index at tap time, because the position seen at bind time may have moved
        // since.
        switch (viewType) {
            case UqConstants.VIEW_TYPE_LARGE:
                final LargeViewHolder largeViewHolder = new LargeViewHolder(mInflater.inflate(R.layout.listview_top_full_large_image, parent, false));
                largeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A negative adapter position (NO_POSITION) means the row is being removed
                        // or its place is not yet known, so the tap is dropped.
                        if (largeViewHolder.getAdapterPosition() < 0) return;

                        final int position = getRealItemPosition(largeViewHolder.getAdapterPosition());
                        // The bounds check covers a list that changed after layout; rows holding a
                        // native ad never reach onArticlesClicked.
                        if (position >= 0 && position < topFullCommonList.size() &&
                                topFullCommonList.get(position).getNativeAd() == null) {
                            onArticlesClicked(topFullCommonList.get(position), position);
                        }
                    }
                });
                return largeViewHolder;
            case UqConstants.VIEW_TYPE_MEDIUM:
                final MediumViewHolder mediumViewHolder = new MediumViewHolder(mInflater.inflate(R.layout.listview_top_full_medium_image, parent, false));
                mediumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediumViewHolder.getAdapterPosition() < 0) return;

                        final int position = getRealItemPosition(mediumViewHolder.getAdapterPosition());
                        // No native ad check here, because medium rows never bind an ad.
                        if (position >= 0 && position < topFullCommonList.size()) {
                            onArticlesClicked(topFullCommonList.get(position), position);
                        }
                    }
                });
                return mediumViewHolder;
            case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                final MediumViewHolder firstBottomMediumViewHolder = new MediumViewHolder(mInflater.inflate(R.layout.listview_top_full_first_bottom_medium_image, parent, false));
                firstBottomMediumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (firstBottomMediumViewHolder.getAdapterPosition() < 0) return;

                        final int position = getRealItemPosition(firstBottomMediumViewHolder.getAdapterPosition());
                        if (position >= 0 && position < topFullCommonList.size()) {
                            onArticlesClicked(topFullCommonList.get(position), position);
                        }
                    }
                });
                return firstBottomMediumViewHolder;
            case UqConstants.VIEW_TYPE_SMALL:
            // Both small types share one layout and one holder class.
            case UqConstants.VIEW_TYPE_SEC_SMALL:
                final SmallViewHolder secSmallViewHolder = new SmallViewHolder(mInflater.inflate(R.layout.listview_top_full_sec_small_image, parent, false));
                secSmallViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (secSmallViewHolder.getAdapterPosition() < 0) return;

                        final int position = getRealItemPosition(secSmallViewHolder.getAdapterPosition());
                        // check nativeAd
                        if (position >= 0 && position < topFullCommonList.size() &&
                                topFullCommonList.get(position).getNativeAd() == null) {
                            onArticlesClicked(topFullCommonList.get(position), position);
                        }
                    }
                });
                return secSmallViewHolder;
            case UqConstants.VIEW_TYPE_GENRE_LIST:
                final GenreListViewHolder genreListViewHolder = new GenreListViewHolder(mInflater.inflate(R.layout.listview_top_genre_list, parent, false));
                genreListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (genreListViewHolder.getAdapterPosition() < 0) return;

                        final int position = getRealItemPosition(genreListViewHolder.getAdapterPosition());
                        if (position >= 0 && position < topFullCommonList.size()) {
                            onGenreListClicked(topFullCommonList.get(position), position);
                        }
                    }
                });
                return genreListViewHolder;
            case UqConstants.VIEW_TYPE_COPY_RIGHT:
                return new CopyrightViewHolder(mInflater.inflate(R.layout.listview_top_footer, parent, false));

            case UqConstants.VIEW_TYPE_DUMMY_HEADER:
                // A plain View whose StaggeredGridLayoutManager params are set before the holder
                // is built, so setFullSpan in the constructor finds them.
                View dummyView = new View(context);
                RecyclerView.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dummyView.setLayoutParams(params);
                dummyView.setMinimumHeight(headerViewHeight);
                return new DummyHeaderViewHolder(dummyView);
            // An empty View with no layout params and no click listener; it only carries the
            // pre-draw listener used for the scroll event.
            case UqConstants.VIEW_TYPE_SCROLL_EVENT_MEASUREMENT:
                final View dummyScrollView = new View(context);
                return new ScrollEventViewHolder(dummyScrollView);
        }
        // Other types, such as VIEW_TYPE_MEDIUM_BG_GRAY and VIEW_TYPE_SMALL_NO_IMAGE, get null
        // from this method, although onBindViewHolder casts them to MediumViewHolder and
        // SmallNoImageViewHolder. Both holder classes are protected, so a subclass can create them
        // in its own override.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The casts follow the view type, so a holder created in an override must be the class
        // expected here for that type. Medium and no-image rows also receive the list index from
        // getRealItemPosition.
        switch (getItemViewType(position)) {
            case UqConstants.VIEW_TYPE_LARGE:
                ((LargeViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_MEDIUM:
            case UqConstants.VIEW_TYPE_MEDIUM_BG_GRAY:
            case UqConstants.VIEW_TYPE_FIRST_BOTTOM_MEDIUM:
                ((MediumViewHolder) holder).onBindItemViewHolder(getItem(position), getRealItemPosition(position));
                break;
            case UqConstants.VIEW_TYPE_SMALL:
            case UqConstants.VIEW_TYPE_SEC_SMALL:
                ((SmallViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE:
                ((SmallNoImageViewHolder) holder).onBindItemViewHolder(getItem(position), getRealItemPosition(position));
                break;
            case UqConstants.VIEW_TYPE_GENRE_LIST:
                ((GenreListViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_COPY_RIGHT:
                ((CopyrightViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
            case UqConstants.VIEW_TYPE_DUMMY_HEADER:
                ((DummyHeaderViewHolder) holder).updateViewHeight(headerViewHeight);
                break;
            case UqConstants.VIEW_TYPE_SCROLL_EVENT_MEASUREMENT:
                ((ScrollEventViewHolder) holder).onBindItemViewHolder(getItem(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A header and 10 items give 11; with a header and a null list the count is 1, the header
        // row alone.
        int count = 0;
        if (hasHeaderView()) {
            count++;
        }
        if (topFullCommonList != null) {
            count = count + topFullCommonList.size();
        }
        return count;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // The header row has no list item, and a negative position means the row is tied to none,
        // so both are skipped. The native ad's no-argument bind runs each time an ad row comes
        // onto the window.
        if (holder.getAdapterPosition() < 0 || holder instanceof DummyHeaderViewHolder) return;

        final int position = getRealItemPosition(holder.getAdapterPosition());
        if (position >= 0 && position < topFullCommonList.size()) {
            final TopArticlesCommonListItem data = topFullCommonList.get(position);
            if (data.getNativeAd() != null) {
                data.getNativeAd().bind();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Counterpart of attach: clearAdData runs when an ad row leaves the window. The position
        // is read at this moment, and the bounds check keeps a list that changed in between from
        // throwing.
        if (holder.getAdapterPosition() < 0 || holder instanceof DummyHeaderViewHolder) return;
        final int position = getRealItemPosition(holder.getAdapterPosition());
        if (position >= 0 && position < topFullCommonList.size()) {
            final TopArticlesCommonListItem data = topFullCommonList.get(position);
            if (data.getNativeAd() != null) {
                data.getNativeAd().clearAdData();
            }
        }
    }

    /**
     * The parts are joined with no separator before size, which already starts with an underscore,
     * so genre 3, sub-genre 12 and _m give filler_3_12_m.
     */
    private String getFillerImageFile(TopArticlesCommonListItem data, String size) {
        return "filler_" + data.getGenreId() + "_" + data.getSubGenreId() + size;
    }

    /**
     * getIdentifier returns 0 when the app package has no mipmap of that name. Then filler_dummy
     * plus the size is looked up the same way, and if that is missing too, 0 is returned as is.
     */
    private int getFillerResourceId(String fillerImage, String size) {
        int resId = context.getResources().getIdentifier(
                fillerImage,
                "mipmap",
                context.getPackageName()
        );
        if (resId == 0) {
            String dummyFileName = "filler_dummy" + size;
            resId = context.getResources().getIdentifier(
                    dummyFileName,
                    "mipmap",
                    context.getPackageName()
            );
        }
        return resId;
    }

    /**
     * Does nothing unless the staggered grid flag is on and the view already has
     * StaggeredGridLayoutManager params; any other layout params are left unchanged.
     */
    protected void setFullSpan(View view, boolean fullSpan) {
        if (!useStaggeredGridLayoutManager || view == null)
            return;
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            final StaggeredGridLayoutManager.LayoutParams sglp =
                    (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(fullSpan);
        }
    }

    /**
     * With a header, getItem(3) returns list index 2, but getItem(0) returns list index 0. That is
     * why getItemViewType handles position 0 before calling this.
     */
    public TopArticlesCommonListItem getItem(int position) {
        return topFullCommonList.get(getRealItemPosition(position));
    }

    @Override
    public void setHeaderView(int viewHeight) {
        headerViewHeight = viewHeight;
        notifyDataSetChanged();
    }

    /**
     * With a header, adapter position 1 maps to list index 0 and position 4 maps to 3. Position 0
     * and negative positions pass through unchanged, so callers test for the header and for
     * negatives themselves.
     */
    public int getRealItemPosition(int adapterPosition) {
        if (hasHeaderView() && adapterPosition > 0) {
            return adapterPosition - 1;
        } else {
            return adapterPosition;
        }
    }

    public boolean hasHeaderView() {
        return headerViewHeight >= 0;
    }

    /**
     * Rows are not rebound; pending scroll listeners see the new value on their next pre-draw.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Only the flag changes; rows that already dropped their listener while detached stay silent
     * until they are bound again.
     */
    public void attach() {
        this.isAttached = true;
    }

    public void detach() {
        this.isAttached = false;
    }

    /**
     * Text-only small row bound for VIEW_TYPE_SMALL_NO_IMAGE; unlike SmallViewHolder it has no
     * image, no ad layout and no full-span setting.
     */
    protected class SmallNoImageViewHolder extends ViewHolder {
        TextView topFullSmallTitle;
        TextView topFullSmallTimestamp;
        TextView topFullSmallCpName;
        TextView topFullSmallMark;

        protected SmallNoImageViewHolder(View itemView) {
            super(itemView);

            topFullSmallTitle = itemView.findViewById(R.id.topFullSmallTitle);
            topFullSmallTimestamp = itemView.findViewById(R.id.topFullSmallTimestamp);
            topFullSmallCpName = itemView.findViewById(R.id.topFullSmallCpName);
            topFullSmallMark = itemView.findViewById(R.id.topFullSmallMark);
            FontSizeUtils.setFontSize(context, topFullSmallTitle);
            FontSizeUtils.setFontSize(context, topFullSmallTimestamp);
            FontSizeUtils.setFontSize(context, topFullSmallCpName);
            FontSizeUtils.setFontSize(context, topFullSmallMark);
        }

        protected void onBindItemViewHolder(TopArticlesCommonListItem data, int position) {
            topFullSmallTitle.setText(data.getTitle());
            String sTimestamp = DateFormatUtils.formatTimestamp(data.getTimestamp());
            topFullSmallTimestamp.setText(sTimestamp);
            topFullSmallCpName.setText(data.getCpName());
            UqApplication.setMarkType(data.getMarkType(), topFullSmallMark, context);

            // The cast needs the name view to sit in a RelativeLayout. It goes below the mark when
            // setMarkType left the mark visible, or below the timestamp otherwise; addRule
            // replaces the earlier BELOW anchor, so a reused row does not keep the last item's
            // placement.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topFullSmallCpName.getLayoutParams();
            if (topFullSmallMark.getVisibility() == View.VISIBLE) {
                params.addRule(RelativeLayout.BELOW, R.id.topFullSmallMark);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.topFullSmallTimestamp);
            }
        }
    }
}
