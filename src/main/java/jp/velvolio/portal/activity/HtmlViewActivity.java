/*
 * Displays an HTML page, given as an asset URL, in a WebView under the common header. newIntent
 * packs the URL and title, and onCreate binds the views, applies font sizes, hooks the back icon
 * and loads the URL. The side-menu icon is hidden, and tapping the back icon only finishes the
 * activity.
 */
package jp.velvolio.portal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Objects;

import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FontSizeUtils;

/**
 * HTML表示画面.
 */
public class HtmlViewActivity extends Activity {
    /** アセットURLキー. */
    public static final String ASSET_URL = "asset_url";
    /** タイトルキー. */
    public static final String HTML_TITLE = "html_title";

    /** 共通ヘッダ（戻る/サイドメニュー/ジャンル） */
    private AppCompatImageView mCommonHeaderTop;
    private AppCompatImageView mCommonHeaderSideMenu;
    private TextView mCommonHeaderTitle;
    /** WebView */
    private WebView mWebView;

    /**
     * 起動用インテント.
     * @param context Context
     * @param assetUrl String
     * @param title String
     * @return Intent
     */
    public static Intent newIntent(Context context, String assetUrl, String title) {
        // Build this Intent to launch the screen, because onCreate requires the ASSET_URL extra.
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra(ASSET_URL, assetUrl);
        intent.putExtra(HTML_TITLE, title);
        return intent;
    }

    /**
     * オーバーライド.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Views are bound, sized and wired before the Intent extras are read, since every later
        // step uses the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);

        findViews();
        setFontSize();
        setListener();

        final Intent originalIntent = getIntent();

        mCommonHeaderTop.setImageResource(R.drawable.ic_back_button);
        // INVISIBLE rather than GONE keeps the icon's space, so the header title does not shift
        // position.
        mCommonHeaderSideMenu.setVisibility(View.INVISIBLE);
        mCommonHeaderTitle.setText(originalIntent.getStringExtra(HTML_TITLE));

        // requireNonNull throws NullPointerException when the Intent carries no ASSET_URL. A
        // missing title only leaves the header text empty.
        mWebView.loadUrl(Objects.requireNonNull(originalIntent.getStringExtra(ASSET_URL)));
    }

    private void findViews() {
        mCommonHeaderTitle = findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderTop = findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderSideMenu = findViewById(R.id.commonHeaderSideMenuImage);
        mWebView = findViewById(R.id.htmlWebView);
    }

    /**
     * フォントサイズ設定.
     */
    private void setFontSize() {
        Context context = getApplicationContext();
        FontSizeUtils.setFontSize(context, mCommonHeaderTitle);
        // Scales the loaded page's text by the same font-size setting as the header.
        FontSizeUtils.setWebViewFontSize(context, mWebView);
    }

    private void setListener() {
        mCommonHeaderTop.setOnClickListener(mCommonBackClickListener);
    }

    /**
     * Asset access goes through getResources(), so the activity returns the same AssetManager as
     * its resources.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * 画面遷移：戻るボタン押下リスナ.
     */
    View.OnClickListener mCommonBackClickListener = view -> finish();
}
