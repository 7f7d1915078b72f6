/*
 * Shows one article headline passed in the launching Intent. onCreate reads the item into
 * liteItem, binds the views, scales fonts, wires the header and continue-button listeners, adds a
 * rectangle banner ad, fills in the text and image, and asks the widget view for related links.
 * Data flows one way from liteItem into the views. The click listeners read liteItem again later
 * to open the full article in WebViewActivity. Each tap and the page view are reported through
 * FAUtils, and the banner created in onCreate is started on every onResume.
 */
package jp.velvolio.portal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import jp.velvolio.portal.BannerAdProvider;
import jp.velvolio.portal.GarnovelWidgetView;
import jp.velvolio.portal.R;
import jp.velvolio.portal.fragment.TopSideMenuFragment;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.utils.DateFormatUtils;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;

/**
 * 見出し画面
 */
public class HeadlineActivity extends AppCompatActivity {
    /** 最大文字数 */
    private static final int HEADLINE_MAX_CHAR_SIZE = 300;
    /** 記事データキー */
    public static final String LIST_ITEM = "list_item";

    /** 共通ヘッダ（レイアウト/戻る/サイドメニュー/ジャンル） */
    private LinearLayout mCommonHeaderLayout;
    /**
     * Back icon, side-menu icon and genre title of the common header. They are bound in findViews,
     * and the genre title is filled from the item in setLiteArticles.
     */
    private AppCompatImageView mCommonHeaderTop;
    private AppCompatImageView mCommonHeaderSideMenu;
    private TextView mCommonHeaderTitle;
    /** タイトル */
    private TextView mTitle;
    /** 画像 */
    private ImageView mImage;
    /** 本文末尾 */
    private TextView mBodyBottom;
    /** 日時 */
    private TextView mTimestamp;
    /** CP名 */
    private TextView mCpName;
    /** 続きを読むボタン */
    private Button mHeadlineButton;
    /** 著作権表記 */
    private TextView mCopyright;
    /** Logly表示部 */
    private GarnovelWidgetView garnovelFrameLayout;
    /** 広告バナー用FrameLayout */
    private FrameLayout adFrameLayout;
    /** 広告バナー */
    private BannerAdProvider bannerAdProvider;
    /** 表示アイテム. */
    private TopArticlesCommonListItem liteItem;

    /**
     * オーバーライド.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline);

        final Intent originalIntent = getIntent();
        // setLiteArticles and setGarnovel dereference liteItem without a null check, so callers must
        // put a TopArticlesCommonListItem under LIST_ITEM.
        liteItem = (TopArticlesCommonListItem) originalIntent
                .getSerializableExtra(LIST_ITEM);

        // findViews must run before setFontSize and the listener calls below, since they
        // dereference the fields it fills.
        findViews();
        setFontSize();
        // Passing null leaves no action, but View.setOnClickListener still marks the layout
        // clickable, so taps on the header background are consumed there.
        mCommonHeaderLayout.setOnClickListener(null);
        mCommonHeaderTop.setOnClickListener(mCommonBackClickListener);
        mCommonHeaderSideMenu.setOnClickListener(mSideMenuClickListener);
        mHeadlineButton.setOnClickListener(mHeadlineButtonClickListener);
        // The banner is built before the content is filled, so bannerAdProvider is already
        // non-null when the first onResume calls start().
        setAdRectangleBanner();
        setLiteArticles();
        setGarnovel();
    }

    /**
     * オーバーライド.
     */
    @Override
    public void onResume() {
        super.onResume();

        // start() runs on every resume, including the first one right after onCreate.
        if (Objects.nonNull(bannerAdProvider)) {
            bannerAdProvider.start();
        }
    }

    /**
     * オーバーライド.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds every view field from activity_headline. Each id must exist with a type matching its
     * field, or the generic findViewById cast fails.
     */
    private void findViews() {
        mCommonHeaderLayout = this.findViewById(R.id.commonHeaderLayout);
        mCommonHeaderTop = this.findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderTitle = this.findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderSideMenu = this.findViewById(R.id.commonHeaderSideMenuImage);
        mTitle = this.findViewById(R.id.headlineTitle);
        mImage = this.findViewById(R.id.headlineImage);
        mBodyBottom = this.findViewById(R.id.headlineBodyBottom);
        mTimestamp = this.findViewById(R.id.headlineTimestamp);
        mCpName = this.findViewById(R.id.headlineCpName);
        mHeadlineButton = this.findViewById(R.id.headlineContinueButton);
        garnovelFrameLayout = this.findViewById(R.id.garnovelFrameLayout);
        adFrameLayout = this.findViewById(R.id.adFrameLayout);
        mCopyright = this.findViewById(R.id.headlineCopyrightText);
    }

    /**
     * フォントサイズ設定.
     */
    private void setFontSize() {
        // Applies the stored font-size setting to every text view. The continue button uses the
        // separate button variant, and the image and ad views are left unscaled.
        FontSizeUtils.setFontSize(this, mCommonHeaderTitle);
        FontSizeUtils.setFontSize(this, mTitle);
        FontSizeUtils.setFontSize(this, mBodyBottom);
        FontSizeUtils.setFontSize(this, mTimestamp);
        FontSizeUtils.setFontSize(this, mCpName);
        FontSizeUtils.setButtonFontSize(this, mHeadlineButton);
        FontSizeUtils.setFontSize(this, mCopyright);
    }

    /**
     * Lite：記事一覧部分を埋める.
     */
    private void setLiteArticles() {
        // Reads all the item's display values first, then sets the image, then the texts, and
        // finally sends the page-view event. getShortBody must be non-null because its length is
        // read.
        final String title = liteItem.getHeadlineTitle();
        final String shortBody = liteItem.getShortBody();
        final String ellipsis;
        // A body of 300 characters or more gets "•••" appended, so 300 characters become 303 when
        // shown. A 299-character body is shown as is.
        if (shortBody.length() >= HEADLINE_MAX_CHAR_SIZE) {
            ellipsis = "•••";
        } else {
            ellipsis = "";
        }
        final String timestamp = DateFormatUtils.formatTimestamp(liteItem.getTimestamp());
        final String cpname = liteItem.getCpName();
        final String genre = liteItem.getGenreName();
        final String body = shortBody + ellipsis;

        // The filler is resolved from genre and subgenre ids. When a thumbnail URL exists, Picasso
        // then shows R.drawable.placeholder until the download completes.
        String fillerImageFile = getFillerImageFile(liteItem);
        int fillerImageId = getFillerResourceId(fillerImageFile);
        mImage.setImageResource(fillerImageId);
        // fit() makes Picasso wait until the view is measured and scale the image to its size, and
        // centerCrop fills it by cropping. A null or empty URL sets the image GONE, so it takes no
        // space.
        if (liteItem.getThumbUrl() != null && !liteItem.getThumbUrl().isEmpty()) {
            Picasso.get()
                    .load(liteItem.getThumbUrl())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(mImage);
        } else {
            // 画像未設定の場合は画像を非表示にする
            mImage.setVisibility(View.GONE);
        }

        // The genre name goes into the shared header title, not into the article body.
        mCommonHeaderTitle.setText(genre);
        mTitle.setText(title);
        mBodyBottom.setText(body);
        mTimestamp.setText(timestamp);
        mCpName.setText(cpname);

        // PV送出
        sendPVEvent(liteItem.getUrl());
    }

    /**
     * getIdentifier returns 0 when no mipmap has that name. The fallback "filler_dummy_m" is
     * looked up by name the same way.
     */
    private int getFillerResourceId(String fillerImageFile) {
        int resId = getResources().getIdentifier(fillerImageFile, "mipmap", getPackageName());
        if (resId != 0) {
            return resId;
        } else {
            // ファイル名から取得できなかった場合はダミーの画像を使う
            return getResources().getIdentifier("filler_dummy_m", "mipmap", getPackageName());
        }
    }

    /**
     * Builds the mipmap name from the item ids. For example, genre 3 and subgenre 12 give
     * "filler_3_12_m", and the size part is always "m".
     */
    @NonNull
    private String getFillerImageFile(TopArticlesCommonListItem item) {
        // format: "filler_{genreId}_{subGenreId}_{imageSize}"
        StringBuilder builder = new StringBuilder("filler_");
        builder.append(item.getGenreId()).append("_")
                .append(item.getSubGenreId()).append("_")
                .append("m");
        return builder.toString();
    }

    /**
     * バナーを生成して表示する.
     */
    private void setAdRectangleBanner() {
        // Uses the application context and the rectangle ad unit id string. The ad view goes into
        // adFrameLayout at once, while loading starts later in onResume.
        bannerAdProvider = new BannerAdProvider(
                this.getApplicationContext(),
                getString(R.string.banner_news_footer_rectangle_ad_id),
                BannerAdProvider.BannerFrameSize.RECT
        );
        adFrameLayout.addView(bannerAdProvider.getAdView());
    }

    /**
     * logly設定.
     */
    private void setGarnovel() {
        // タップイベントリスナセット
        garnovelFrameLayout.mOnWidgetItemClickListener = (v, url, item) -> {
            // An item with getIsArticle equal to 1 opens in the in-app WebView and returns true.
            // Any other value returns false, marking the tap as not handled here.
            if (item.getIsArticle() == 1) {
                // WebView呼び出し
                openWebView(url);

                return true;
            }
            // 記事以外はここでは処理しない
            return false;
        };

        // Lift Widgetにリンク情報渡して結果出す
        garnovelFrameLayout.requestByURL(liteItem.getUrl(), 4274468L,
                6950L, getString(R.string.url_article_base));
    }

    /**
     * WebView呼び出し.
     *
     * @param url String
     */
    private void openWebView(final String url) {
        // When an item is present its genre name is passed to the web screen, otherwise the
        // overload without a genre is used. Both pass 0 as the last argument.
        if (liteItem != null) {
            startActivity(WebViewActivity.newIntent(this, url, liteItem.getGenreName(), 0));
        } else {
            startActivity(WebViewActivity.newIntent(this, url, 0));
        }
    }

    /**
     * PVイベント送出.
     *
     * @param url String
     */
    private void sendPVEvent(final String url) {
        // 記事見出し_Lite（記事URL）
        final String event = "記事見出し_Lite（" + url + "）";
        // The article URL is wrapped in full-width parentheses after the label, so each article
        // yields a distinct event name.
        FAUtils.instance(getApplicationContext()).pvFAEvent(event);
    }

    /**
     * 戻るボタン押下リスナ.
     */
    View.OnClickListener mCommonBackClickListener = view -> {
        // Logs a Header "TOPへ" select-content event, then finish() returns to whatever activity is
        // below this one.
        final String label = "[Lite]Article【記事見出し】";
        final String category = "Header";
        final String action = "TOPへ";
        FAUtils.instance(getApplicationContext()).selectContentFAEvent(
                label, category, action);
        finish();
    };

    /**
     * 続きを読むボタン押下リスナ.
     */
    View.OnClickListener mHeadlineButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Logs a Function "続きを読む" event before opening the item's own URL in the web screen.
            final String label = "[Lite]Article【記事見出し】";
            final String category = "Function";
            final String action = "続きを読む";
            FAUtils.instance(getApplicationContext()).selectContentFAEvent(
                    label, category, action);
            // WebView呼び出し
            openWebView(liteItem.getUrl());
        }
    };

    /**
     * サイドメニュー押下リスナ.
     */
    View.OnClickListener mSideMenuClickListener = view -> {
        final String label = "[Lite]Article【記事見出し】";
        final String category = "Header";
        final String action = "サイドメニュー開く";
        FAUtils.instance(getApplicationContext()).selectContentFAEvent(
                label, category, action);
        // サイドメニュー起動
        TopSideMenuFragment sideMenu = TopSideMenuFragment.newInstance("Headline", 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sideMenuLayout, sideMenu);
        transaction.addToBackStack(null);
        transaction.commit();
    };
}
