/*
 * Holds one entry of an article list: a view type, genre and sub-genre ids, a link and thumbnail,
 * text fields, a mark type, an optional native ad provider, and a flag for whether a scroll event
 * has been sent. The getters for title, short body and headline decode HTML on each call, while
 * getRawTitle returns the text as stored. A few setters let the thumbnail, title, cp name, ad and
 * flag change after construction; all other values are fixed by the constructor.
 */
package jp.velvolio.portal.model;

import java.io.Serializable;

import jp.velvolio.portal.NativeAdProvider;
import jp.velvolio.portal.utils.StringUtils;

public class TopArticlesCommonListItem implements Serializable {

    private int viewType;

    private int genre_id;

    private int sub_genre_id;

    private String url;

    private String thumbUrl;

    private String title;

    private String timestamp;

    private String cpName;

    private int markType;

    private NativeAdProvider ad;

    private String genre_name;

    private String short_body;

    private String headline_title;

    private String contentType;

    /**
     * Starts false in the constructor and changes only through setSendScrollEvent.
     */
    private boolean isSendScrollEvent;

    public TopArticlesCommonListItem(
            int viewType,
            int genreId,
            int subGenreId,
            String url,
            String thumbUrl,
            String title,
            String timestamp,
            String cpName,
            int markType,
            NativeAdProvider ad,
            String genreName,
            String shortBody,
            String headlineTitle,
            String contentType) {
        this.viewType = viewType;
        this.genre_id = genreId;
        this.sub_genre_id = subGenreId;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.timestamp = timestamp;
        this.cpName = cpName;
        this.markType = markType;
        this.ad = ad;
        this.genre_name = genreName;
        this.short_body = shortBody;
        this.headline_title = headlineTitle;
        this.contentType = contentType;
        this.isSendScrollEvent = false;
    }

    public int getViewType() {
        return viewType;
    }

    public int getGenreId() {
        return genre_id;
    }

    public int getSubGenreId() {
        return sub_genre_id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    /**
     * Decodes HTML on every call, so an entity such as &amp; comes back as &. An empty or null
     * title is returned unchanged.
     */
    public String getTitle() {
        return StringUtils.decodeHtml(this.title);
    }

    /**
     * Returns the stored title without HTML decoding, unlike getTitle.
     */
    public String getRawTitle() {
        return this.title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCpName() {
        return cpName;
    }

    public int getMarkType() {
        return markType;
    }

    public NativeAdProvider getNativeAd() {
        return ad;
    }

    public String getGenreName() {
        return genre_name;
    }

    /**
     * The body must not be null: decodeHtml returns null unchanged, and trimExtraWords then calls
     * methods on it. Decoding runs first, so whitespace produced by HTML line breaks is also
     * trimmed.
     */
    public String getShortBody() {
        return StringUtils.trimExtraWords(
                StringUtils.decodeHtml(this.short_body)
        );
    }

    public String getHeadlineTitle() {
        return StringUtils.decodeHtml(this.headline_title);
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isSendScrollEvent() {
        return isSendScrollEvent;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setNativeAd(NativeAdProvider provider) {
        this.ad = provider;
    }

    public void setSendScrollEvent(boolean sendScrollEvent) {
        isSendScrollEvent = sendScrollEvent;
    }

}
