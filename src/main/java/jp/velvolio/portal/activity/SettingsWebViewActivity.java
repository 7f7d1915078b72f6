/*
 * Hosts a settings web page in a JavaScript-enabled WebView and turns navigation to certain
 * configured URLs into app navigation. onCreate binds the views, enables cookies, loads the URL
 * from the Intent and installs a WebViewClient. That client answers HTTP auth for the app's
 * domains, drives the progress bar and routes each URL through shouldOverrideUrlRequest. When a
 * URL matches the settings-top string or one of three return-to-top strings, saveSettings copies
 * two cookie values into SharedPrefUtils and sets a refresh flag. The activity then sets a result,
 * finishes and brings MainActivity to the front, while the device back key walks WebView history
 * before leaving.
 */
package jp.velvolio.portal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.component.OpenWindowSettingOperator;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;

/**
 * 設定画面表示用
 */
public class SettingsWebViewActivity extends Activity implements OpenWindowSettingOperator {
    private static final String TAG = SettingsWebViewActivity.class.getSimpleName();

    public static final String SETTING_URL = "setting_url";
    public static final String SETTING_TITLE = "setting_title";

    /** 共通ヘッダ（戻る/サイドメニュー/ジャンル） */
    private ImageView mCommonHeaderTop;
    private ImageView mCommonHeaderSideMenu;
    private TextView mCommonHeaderTitle;

    /**
     * A process-wide instance from CookieManager.getInstance(). saveSettings reads from it the
     * cookies the settings page set.
     */
    private CookieManager mCookieManager;

    /** Webview */
    private WebView mWebView;

    /** progressBar */
    private ProgressBar progressBar;

    /** StartActivityForResult用 */
    public static final  int RETURN_TO_TOP = 5;

    /** 設定フラグメント起動用 */
    public static final  int OPEN_SETTING_FRAGMENT = 7;

    /** アプリケーション */
    private UqApplication uqApplication;

    /**
     * Holds the value passed through setOpenWindowSetting from the OpenWindowSetting interface.
     */
    private int openWindowSetting;

    /**
     * The open-window extra uses a literal key string rather than a constant, so any reader must
     * spell it identically.
     */
    public static Intent newIntent(Context context, String settingUrl, String settingTitle, int openWindowSetting) {
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        intent.putExtra(SETTING_URL, settingUrl);
        intent.putExtra(SETTING_TITLE, settingTitle);
        intent.putExtra("extra_open_window_setting", openWindowSetting);
        return intent;
    }

    /**
     * オーバーライド.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_web_view);

        findViews();
        setFontSize();
        setListener();

        // Must run before any navigation, so mCookieManager is set when shouldOverrideUrlRequest
        // calls saveSettings.
        initCookieManager();

        Intent originalIntent = getIntent();
        mCommonHeaderSideMenu.setVisibility(View.INVISIBLE);
        mCommonHeaderTitle.setText(originalIntent.getStringExtra(SETTING_TITLE));

        // The cast needs the app's Application class to be UqApplication, otherwise it throws
        // ClassCastException.
        uqApplication = (UqApplication) getApplication();

        // UserAgentの設定
        mWebView.getSettings().setUserAgentString(uqApplication.getUserAgent());

        // JavaScriptを有効にする
        mWebView.getSettings().setJavaScriptEnabled(true);

        // 遷移を開始する
        mWebView.loadUrl(originalIntent.getStringExtra(SETTING_URL));

        // URLによる処理の可否を制御出来るようにする
        mWebView.setWebViewClient(new WebViewClient() {
            // Only the String overload is overridden. The framework's default WebResourceRequest
            // overload forwards to it, and returning true stops the WebView from loading that URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, "shouldOverrideUrlLoading");
                // 設定フラグメントへ遷移するのか判断
                return shouldOverrideUrlRequest(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The narrower tenki domain is tested first, since any host in it also ends with
                // the broader domain and would get the other password. Hosts outside both go to
                // the default handler.
                if(isHostInDomain(host, "tenki.portal.example")) {
                    handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass_tenki));
                }else if(isHostInDomain(host, "portal.example")) {
                    handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass));
                }else{
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown on page start and hidden by whichever of commit-visible or
                // finished fires first. Hiding twice is harmless.
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                progressBar.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){
                // progress runs from 0 to 100 and is copied straight to the bar.
                super.onProgressChanged(view, progress);
                // 読み込み進捗をプログレスバーに反映する
                progressBar.setProgress(progress);
            }
        });
    }


    private void findViews() {
        mCommonHeaderTitle = findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderTop = findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderSideMenu = findViewById(R.id.commonHeaderSideMenuImage);
        mWebView = findViewById(R.id.SettingsWebView);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * フォントサイズ設定.
     */
    private void setFontSize() {
        Context context = getApplicationContext();
        FontSizeUtils.setFontSize(context, mCommonHeaderTitle);
        FontSizeUtils.setWebViewFontSize(context, mWebView);
    }

    private void setListener() {
        mCommonHeaderTop.setOnClickListener(mCommonBackClickListener);
    }

    /**
     * Matches the domain itself or any subdomain. For domain "x.y", "a.x.y" matches but "ax.y"
     * does not because of the required dot. A null host returns false.
     */
    static boolean isHostInDomain(String host, String domain) {
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    private void initCookieManager() {
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        LogUtils.d(TAG, "setCookies");
    }

    /**
     * Acts only when the host contains the domain string, which is a substring test unlike
     * isHostInDomain. Otherwise it returns early and leaves the stored update flag as it was.
     */
    private void saveSettings(String url) {
        Uri uri = Uri.parse(url);
        if (!uri.getHost().contains("portal.example")) {
            return;
        }

        // The result holds every cookie for this URL in one header string, or is null when there
        // are none.
        String cookie = mCookieManager.getCookie(url);
        SharedPrefUtils sharedPref = SharedPrefUtils.instance(getApplicationContext());

        // The flag becomes true only if an ANMW or ANFT pair is seen. It is written at the end in
        // every case, so a visit without those cookies stores false.
        boolean needsUpdate = false;
        // The cookie header has the form "A=1; B=2", or "A=1" when only one cookie is set.
        if (cookie != null) {
            String[] cookieList = cookie.split(";");
            for (String s : cookieList) {
                // The match checks the whole "name=value" pair. The value is the text after the
                // first '=', e.g. " ANMW=13" gives "13" and " ANMW=" gives "" (no area).
                if (s.contains("ANMW")) {
                    LogUtils.d(TAG, "isAnmw:true");
                    // The limit of 2 keeps any later '=' inside the value, so "ANMW=a=b" stores
                    // "a=b". Because ANMW is tested first, a pair containing both names takes this
                    // branch.
                    String value = s.split("=", 2)[1];
                    sharedPref.write("daily_weather_anmw", value);
                    needsUpdate = true;
                } else if (s.contains("ANFT")) {
                    LogUtils.d(TAG, "isAnft:true");
                    String value = s.split("=", 2)[1];
                    // The ANFT value is stored as an int and must be a decimal integer for
                    // parseInt. An empty value is stored as 0, no sign chosen.
                    sharedPref.write("daily_fortune_anft", value.isEmpty() ? 0 : Integer.parseInt(value));
                    needsUpdate = true;
                }
            }
        }

        // トップのデイリーツールを更新するかのフラグを保存する
        sharedPref.write("daily_tools_need_to_update", needsUpdate);
    }

    /**
     * Uses exact string equality, so a URL that differs only by a query or trailing slash does not
     * match and loads normally.
     */
    private boolean shouldOverrideUrlRequest(String url) {
        // 設定メニューに遷移するのか or トップに戻るのか
        if (url.equals(getString(R.string.url_setting_top))) {
            saveSettings(url);

            // The result is set before finish() so that a caller using startActivityForResult
            // receives OPEN_SETTING_FRAGMENT along with the original Intent.
            setResult(OPEN_SETTING_FRAGMENT, getIntent());

            finish();
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
            // activities above it cleared and receives this Intent in onNewIntent instead of being
            // recreated.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only this branch adds the flag, which tells MainActivity to open its settings
            // fragment. The return-to-top branch omits it.
            intent.putExtra("OPEN_SETTING_FRAGMENT", true);
            startActivity(intent);
            return true;
        } else if (url.equals(getString(R.string.url_setting_return_top)) ||
                (url.equals(getString(R.string.url_setting_return_top_2)) ||
                (url.equals(getString(R.string.url_setting_return_top_3))))) {
            saveSettings(url);

            // Same steps as above, but the result code is RETURN_TO_TOP and no settings extra is
            // added.
            setResult(RETURN_TO_TOP, getIntent());

            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            return true;
        }
        // Any other URL stays inside this WebView.
        return false;
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * 画面遷移：戻るボタン押下リスナ.
     */
    View.OnClickListener mCommonBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void setOpenWindowSetting(int openWindowSetting) {
        this.openWindowSetting = openWindowSetting;
    }

    /**
     * 画面遷移：端末の戻るボタン押下
     */
    @Override
    public void onBackPressed() {
        // 履歴がある場合、ブラウザバックを行う
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // With no history, the default handling finishes the activity without setting a
            // result.
            super.onBackPressed();
        }
    }
}
