/*
 * Shows a grid of recommended items fetched through DefaultApi and handles taps on them.
 * requestByURL stores the page URL and runs the request off the main thread. When it completes, it
 * replaces the adapter's list and resets the set of positions whose beacons were sent.
 * ResponseArrayAdaptor binds each item as an article or an ad cell and fires the item's beacon the
 * first time its position is bound. A grid tap requests the item URL in the background, then
 * offers the link to the optional listener before opening it itself.
 */
package jp.velvolio.portal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.co.garnovel.ApiInvoker.ApiException;
import jp.co.garnovel.Lift.DefaultApi;
import jp.co.garnovel.Lift.Result.InlineResponse200;
import jp.co.garnovel.Lift.Result.InlineResponse200Items;
import jp.velvolio.portal.utils.DateFormatUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.NetworkUtils;

public class GarnovelWidgetView extends LinearLayout{
    private Context mContext;
    private View layout;
    private GridView mGridView;
    private ResponseArrayAdaptor mAdaptor;
    /**
     * Grid positions whose beacon has already been requested. getView runs again for a position on
     * each scroll or layout pass, so this set keeps each beacon to one request per result list.
     */
    private HashSet<Integer> mSentBeaconIndexes;
    /**
     * Page URL given to requestByURL, whose scheme resolveUrl reads. Items only arrive after
     * requestByURL sets it, so it is set before any cell is bound.
     */
    private String mURL;
    /**
     * Optional hook consulted on each grid tap before the view opens the link itself.
     */
    public OnWidgetItemClickListener mOnWidgetItemClickListener = null;
    /**
     * Only holds view references here. The GridView adapter keeps it in the cell's tag so recycled
     * cells skip findViewById.
     */
    private class GarnovelViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        TextView mUpdate;
        TextView mCpName;
        ImageView mAdImage;

        private GarnovelViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.Title);
            mUpdate = v.findViewById(R.id.update);
            mCpName = v.findViewById(R.id.cpName);
            mAdImage = v.findViewById(R.id.adImage);
            // getContext resolves to the enclosing widget view, since the holder has no context of
            // its own.
            Context context = getContext();
            FontSizeUtils.setFontSize(context, mTitle);
            FontSizeUtils.setFontSize(context, mUpdate);
            FontSizeUtils.setFontSize(context, mCpName);
        }
    }

    private class ResponseArrayAdaptor extends ArrayAdapter<InlineResponse200Items> {
        private ResponseArrayAdaptor(Context context, int resource, List<InlineResponse200Items> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GarnovelViewHolder viewHolder;
            if (convertView == null) {
                // A null convertView means no recycled cell is available, so a new one is inflated
                // and its holder is stored in the tag that the else branch reads back.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.garnovel_widget_cell, parent, false);
                viewHolder = new GarnovelViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GarnovelViewHolder) convertView.getTag();
            }
            InlineResponse200Items item = getItem(position);
            if (item != null) {
                viewHolder.mTitle.setText(item.getTitle());
                // An item is drawn as an article when isArticle is null or 1, or when it has no
                // advertising subject; otherwise it is drawn as an ad. Both branches set the date,
                // label and ad icon, so a recycled cell never keeps the other kind's state.
                if ((item.getIsArticle() == null) || (item.getIsArticle() == 1) || (item.getAdvertisingSubject() == null)) {
                    viewHolder.mUpdate.setText(DateFormatUtils.formatGarnovelTimestamp(item.getPublishedAt()));
                    viewHolder.mUpdate.setVisibility(View.VISIBLE);
                    viewHolder.mCpName.setText(item.getCategory());
                    viewHolder.mAdImage.setVisibility(View.GONE);
                } else {
                    viewHolder.mUpdate.setText("");
                    viewHolder.mUpdate.setVisibility(View.GONE);
                    viewHolder.mCpName.setText(item.getAdvertisingSubject());
                    viewHolder.mAdImage.setVisibility(View.VISIBLE);
                    viewHolder.mAdImage.setOnClickListener(mAdImageClickListener);
                }
                // The beacon reuses DownloadImageTask with no target view, so the response is only
                // fetched and decoded and onPostExecute skips the display step.
                if (item.getBeaconUrl() != null) {
                    if (!mSentBeaconIndexes.contains(position)) {
                        // Send the beacon only once per position
                        new DownloadImageTask(null).execute(resolveUrl(item.getBeaconUrl()));
                        mSentBeaconIndexes.add(position);
                    }
                }
            }
            return convertView;
        }

        private String resolveUrl(String url) {
            // Takes the page URL up to and including its first colon as the scheme. For an https
            // page, first is 5 and protocol is "https:", which is prefixed only to values starting
            // with "//"; absolute URLs pass through unchanged.
            int first = mURL.indexOf(":");
            String protocol = mURL.substring(0, first + 1);
            return url.startsWith("//") ? protocol + url : url;
        }
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        private DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            // Only URLs starting with "http" are fetched; anything else yields a null bitmap
            // without a request.
            if (!url.startsWith("http") ) return null;
            // try-with-resources closes the stream even when decoding throws. Any failure is
            // logged and leaves the bitmap null.
            try (InputStream in = new java.net.URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.e("DownloadImageTask", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (this.imageView != null) {
                this.imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Both listeners open a link from string resources through NetworkUtils; this one is attached
     * to the recommended header in init.
     */
    private View.OnClickListener mRecommendedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkUtils.startActivityIfEnabled(mContext, getResources().getString(R.string.url_garnovel_privacy_policy_link));
        }
    };

    private View.OnClickListener mAdImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkUtils.startActivityIfEnabled(mContext, getResources().getString(R.string.url_garnovel_optout_link));
        }
    };
    
    public GarnovelWidgetView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GarnovelWidgetView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GarnovelWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    /**
     * All three constructors funnel here. The sent set and adapter are created before the grid
     * receives the adapter, so getView never sees them unset.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mSentBeaconIndexes = new HashSet<Integer>();
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated layout to the widget, and the returned view
        // is the widget itself.
        layout = inflater.inflate(R.layout.garnovel_widget, this);
        TextView titleTextView = layout.findViewById(R.id.view_title_text);
        FontSizeUtils.setFontSize(mContext, titleTextView);
        TextView recommendedTextView = layout.findViewById(R.id.recommended_text);
        FontSizeUtils.setFontSize(mContext, recommendedTextView);
        LinearLayout recommendedLayout = layout.findViewById(R.id.recommendedLayout);
        recommendedLayout.setOnClickListener(mRecommendedClickListener);
        // Resource id 0 is never inflated because getView supplies its own cell layout.
        mAdaptor = new ResponseArrayAdaptor(mContext, 0, new ArrayList<InlineResponse200Items>());
        mGridView = layout.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdaptor);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InlineResponse200Items item = mAdaptor.getItem(position);
                // The item URL is requested on a background thread and its result is not read.
                new AsyncTask<String, Void, Void>() {
                    protected Void doInBackground(String... urls) {
                        try {
                            // getContent opens the connection and closing the returned object
                            // releases it. An IOException is only printed, so the tap still
                            // proceeds.
                            Object content = new URL(urls[0]).getContent();
                            // The content is usually the open response stream.
                            if (content instanceof Closeable) {
                                ((Closeable) content).close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute(item.getUrl());
                // Prefers the item's ldUrl and falls back to its url when that is null.
                String url = item.getLdUrl();
                if (url == null) {
                    url = item.getUrl();
                }
                // A listener returning true takes over the tap and the widget opens nothing. With
                // no listener, or a false return, the link is opened through NetworkUtils.
                if ((mOnWidgetItemClickListener != null) && mOnWidgetItemClickListener.onItemClick(GarnovelWidgetView.this, url, item)) {
                    return;
                }
                NetworkUtils.startActivityIfEnabled(mContext, url);
            }
        });
    }

    /**
     * Stores the page URL before the request starts so that resolveUrl can take its scheme from
     * it. The sent set is cleared when the new result list replaces the old one, so beacons fire
     * again for the new items.
     */
    public void requestByURL(final String inURL, final long inAdspotID, final long inWidgetID, final String inRef) {
        mURL = inURL;
        // The API call runs in doInBackground, and the adapter is only changed in onPostExecute on
        // the main thread.
        new AsyncTask<Void, Void, InlineResponse200>() {
            @Override
            protected InlineResponse200 doInBackground(Void... unused) {
                InlineResponse200 response = null;
                DefaultApi api = new DefaultApi();
                try {
                    response = api.requestLift(inAdspotID,
                            inWidgetID,
                            inURL,
                            inRef,
                            "items");
                } catch (ApiException e) {
                    // On ApiException the response stays null.
                    LogUtils.e("AsyncLiftRequest", e.getMessage());
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(InlineResponse200 response) {
                // The old items are removed even when the request failed, so a failed request
                // leaves the grid empty.
                mAdaptor.clear();
                mSentBeaconIndexes.clear();
                if ((response != null) && (response.getItems() != null)) {
                    mAdaptor.addAll(response.getItems());
                }
            }

        }.execute();
    }

    /**
     * Return true from onItemClick to handle the link yourself. url is the ldUrl when present,
     * otherwise the item url.
     */
    public interface OnWidgetItemClickListener {
        public boolean onItemClick(GarnovelWidgetView widget, String url, InlineResponse200Items item);
    }
}
