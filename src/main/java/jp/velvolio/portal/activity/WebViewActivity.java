/*
 * Shows web pages in a WebView framed by a shared header and footer, starting from the URL passed
 * in the launching Intent. newIntent packs the URL and optional title; onCreate reads them, binds
 * the views, configures the WebView and installs a chrome client that moves the progress bar and a
 * WebViewClient that does most of the work. That client routes certain URLs to other apps or back
 * to MainActivity, answers HTTP auth for portal hosts, refreshes the header title after each page
 * commit, passes the advertising ID into the page, and logs a page-view event once per URL.
 * openWindowSetting, set through setOpenWindowSetting, picks between the normal and Lite event
 * labels.
 */
package jp.velvolio.portal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.component.OpenWindowSettingOperator;
import jp.velvolio.portal.fragment.TopSideMenuFragment;
import jp.velvolio.portal.utils.AppUtils;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.NetworkUtils;

import org.apache.commons.text.StringEscapeUtils;

public class WebViewActivity extends AppCompatActivity implements TopSideMenuFragment.TopSideMenuListener, OpenWindowSettingOperator {
    /**
     * Extra keys written by newIntent and read back in onCreate.
     */
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    private WebView mWebView;
    private AppCompatImageView mCommonHeaderTop;
    private AppCompatImageView mCommonHeaderSideMenu;
    private TextView mCommonHeaderTitle;
    private ConstraintLayout mCommonFooterLayout;
    private AppCompatImageView mCommonFooterBack;
    private AppCompatImageView mCommonFooterForward;
    private AppCompatImageView mCommonFooterBrowserStart;
    private AppCompatImageView mCommonFooterHome;
    /**
     * Starts as the launch URL and is replaced only by onClickedItem; in-page navigation leaves it
     * unchanged, so the browser button opens this value rather than the page on screen.
     */
    private String mUrl;
    private UqApplication uqApplication;
    private ProgressBar progressBar;
    /**
     * 1 selects the normal event labels; any other value, including the default 0, selects the
     * Lite labels in both the side-menu and page-view events.
     */
    private int openWindowSetting;
    private static final String TAG = "WebViewActivity";
    /**
     * URLs with one of these schemes are handed to NetworkUtils in shouldOverrideUrlLoading
     * instead of being loaded by the WebView.
     */
    private static final String[] schemes = {"market", "intent"};
    private View mWebError;

    public static Intent newIntent(Context context, String webViewUrl, int openWindowSetting) {
        // A null title leaves the header empty until a loaded page supplies one.
        return newIntent(context, webViewUrl, null, openWindowSetting);
    }

    static public Intent newIntent(Context context, String webViewUrl, String title, int openWindowSetting) {
        return new Intent(context, WebViewActivity.class).putExtra("extra_open_window_setting", openWindowSetting).putExtra(WEBVIEW_URL, webViewUrl).putExtra(WEBVIEW_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which setTitle below accepts and
        // shows as an empty header.
        final String title = intent.getStringExtra(WEBVIEW_TITLE);
        mUrl = intent.getStringExtra(WEBVIEW_URL);

        // findViews must run first: setFontSize, setListener and setTitle all use the views it
        // binds.
        findViews();
        setFontSize();
        setListener();
        // With a String argument this resolves to the private setTitle(String) below, which writes
        // the header text, not to Activity.setTitle.
        setTitle(title);

        uqApplication = (UqApplication)getApplication();
        // The user agent is taken from the application object.
        mWebView.getSettings().setUserAgentString(uqApplication.getUserAgent());
        // JavaScript is required here: getTitleForPage and the ad-ID handler both evaluate script
        // inside the loaded page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadUrl(mUrl);
        WebChromeClient webChromeClient = new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, which goes straight into the bar;
                // showing and hiding the bar is left to the WebViewClient.
                progressBar.setProgress(newProgress);
            }
        };

        mWebView.setWebChromeClient(webChromeClient);


        mWebView.setWebViewClient(new WebViewClient() {
                        // Holds every URL whose onPageFinished has already run, so each exact URL
                        // string is logged at most once per activity instance; returning to an
                        // earlier page sends no second event, while the same page with a different
                        // query counts as new.
                        private List<String> pageFinishedUrl = new ArrayList<>();

                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                          /**URLが変わったらタイトル初期化**/
                                          setTitleIfNeeded(view,request.getUrl().toString());
                                          setForwardButtonEnabled(view.canGoForward());

                                          // The default implementation passes the URL string to
                                          // the String overload below, so the special-URL routing
                                          // there also applies on this path and the title and
                                          // forward-button updates run a second time.
                                          return super.shouldOverrideUrlLoading(view, request);
                                      }
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         /**URLが変わったらタイトル初期化**/
                                         setTitleIfNeeded(view,url);
                                         setForwardButtonEnabled(view.canGoForward());

                                         // When the URL names that app's package and the app is
                                         // not installed, the store listing is opened and the
                                         // WebView load is cancelled.
                                         if (url.contains("jp.naver.line.android") && !AppUtils.isAppInstalled(WebViewActivity.this, "jp.naver.line.android")) {
                                             AppUtils.openAppStore(WebViewActivity.this, "jp.naver.line.android");
                                             return true;
                                         }

                                         // These return-to-top URLs must match one of three string
                                         // resources exactly, unlike the substring checks around
                                         // them.
                                         if (url.equals(getString(R.string.url_setting_return_top)) || url.equals(getString(R.string.url_setting_return_top_2)) || url.equals(getString(R.string.url_setting_return_top_3))) {
                                             returnToTop();
                                             return true;
                                         }

                                         // Share-intent URLs on either host leave the WebView and
                                         // go out as ACTION_VIEW.
                                         if (url.contains("https://x.com/intent") || url.contains("https://twitter.com/intent")) {
                                             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                             if (intent.resolveActivity(getPackageManager()) != null) {
                                                 startActivity(intent);
                                             } else {
                                                 // The chooser tells the user when no app can open it.
                                                 startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
                                             }
                                             return true;
                                         }

                                         // getScheme returns null for a URL without a scheme;
                                         // contains(null) is then false, so such URLs fall to the
                                         // WebView.
                                         Uri uri = Uri.parse(url);
                                         if(Arrays.asList(schemes).contains(uri.getScheme())){
                                             // The returned value tells the WebView whether the
                                             // load was taken over; every other URL returns false
                                             // and loads in place.
                                             return NetworkUtils.startActivityIfEnabled(WebViewActivity.this, url);
                                         } else {
                                             return false;
                                         }
                                     }
                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                         // Refreshed on errors too, since a failed navigation can
                                         // still change the history.
                                         setForwardButtonEnabled(view.canGoForward());
                                         super.onReceivedError(view, request, error);
                                     }

                                     @Override
                                     public void onReceivedHttpAuthRequest(WebView
                                                                               view, HttpAuthHandler handler, String host, String realm) {
                                         // Hosts that do not end with the portal suffix get the
                                         // default handling, which cancels the auth request.
                                         if (host == null || !host.endsWith("portal.velvolio.jp")) {
                                             super.onReceivedHttpAuthRequest(view, handler, host, realm);
                                             return;
                                         }
                                         // The weather subdomain gets its own password resource;
                                         // every other portal host shares the common one, both
                                         // paired with the same ID resource.
                                         if (host.contains("tenki.portal.velvolio.jp")) {
                                             handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass_tenki));
                                         } else
                                             handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass));
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         // mWebView is the same instance as view here.
                                         setForwardButtonEnabled(mWebView.canGoForward());
                                         progressBar.setVisibility(View.VISIBLE);
                                     }

                                     @Override
                                     public void onPageCommitVisible(WebView view, String url) {
                                         super.onPageCommitVisible(view, url);
                                         // On commit the title is refreshed, a new ad-ID lookup
                                         // thread is started and the progress bar is hidden; this
                                         // happens on every committed page.
                                         getTitleForPage(view, url);
                                         getAdId();
                                         progressBar.setVisibility(View.GONE);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {

                                         // Hidden again here so the bar goes away whichever of
                                         // commit and finish arrives.
                                         progressBar.setVisibility(View.GONE);

                                         if(pageFinishedUrl.contains(url)) {
                                             return;
                                         }
                                         pageFinishedUrl.add(url);

                                         setForwardButtonEnabled(view.canGoForward());

                                         sendPVEvent(url);
                                     }
                                 }
        );

    }

    /**
     * Bound to the main looper so evaluateJavascript runs on the UI thread, where WebView calls
     * must be made.
     */
    Handler mAdIdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (mWebView == null) return;
            String packageName = getPackageName();
            String id = (String) message.obj;
            // No ID arrives when the lookup fails or tracking is limited; the page then receives
            // an empty string in its place.
            if (id == null) {
                id = "";
            }
            // Calls the page's setParamsForAndroidApp function with two string arguments: the ad
            // ID and this app's package name.
            mWebView.evaluateJavascript("window.setParamsForAndroidApp('" + id + "','" + packageName + "');", null);
        }
    };

    private void getAdId() {
        // getAdvertisingIdInfo blocks and must not be called on the main thread, so the lookup
        // runs on a fresh thread and hands its result back through mAdIdHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Obtained before the lookup so the same message is sent from both the success and
                // the failure branch.
                final Message message = mAdIdHandler.obtainMessage();
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(WebViewActivity.this);
                    // obj is set only when tracking is not limited and the ID is non-empty;
                    // otherwise it stays null and the handler substitutes an empty string.
                    if (!info.isLimitAdTrackingEnabled() && info.getId() != null && info.getId().length() > 0) {
                        message.obj = info.getId();
                    }
                    mAdIdHandler.sendMessage(message);
                } catch (IOException | IllegalStateException | NullPointerException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    mAdIdHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Pages outside the portal get an empty header; portal pages ask the page for
     * window.appNative.headerLabel and fall back to the document title. evaluateJavascript returns
     * the result JSON-encoded: the text null when the value is missing, a quoted string otherwise.
     * If the result is null or at most 2 characters (e.g. an empty string arrives as two quote
     * marks), the document title is used, but only when it is 1 to 9 characters long; otherwise
     * the header is left as it was.
     */
    private void getTitleForPage(final WebView view, String url) {

        String orgTitle;

        // return if the page url is outside Portal
        if(resetTitleIfNeeded(url)){
            return;
        }

        // Read before the script runs so the callback can fall back to it.
        orgTitle = view.getTitle();
        view.evaluateJavascript("window.appNative.headerLabel", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                int strLength = value.length();
                final String quote = "\"";
                if (value.equals("null") == true || strLength <= 2) {
                    if (orgTitle != null) {
                        if (orgTitle.length() > 0 && orgTitle.length() < 10) {
                            LogUtils.d("settitle3", orgTitle);
                            setTitle(orgTitle);
                        }
                    }
                } else { // 引用符で囲まれた文字列は引用符を外してエスケープを解除する
                    if (value.charAt(0) == quote.charAt(0) && value.charAt(strLength - 1) == quote.charAt(0)) {
                        value = StringEscapeUtils.unescapeJava(value.substring(1, strLength - 1));
                        setTitle(value);
                    } else {
                        setTitle(value);
                    }
                }
            }
        });

    }

    private void findViews() {
        mWebView = findViewById(R.id.webView);
        mWebError = findViewById(R.id.layoutError);
        mCommonHeaderTitle = findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderTop = findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderSideMenu = findViewById(R.id.commonHeaderSideMenuImage);
        mCommonFooterLayout = findViewById(R.id.commonFooterParts);
        mCommonFooterBack = findViewById(R.id.commonFooterArrowLeftImage);
        mCommonFooterForward = findViewById(R.id.commonFooterArrowRightImage);
        mCommonFooterBrowserStart = findViewById(R.id.commonFooterBrowserStartImage);
        mCommonFooterHome = findViewById(R.id.commonFooterHomeImage);
        progressBar = findViewById(R.id.progressBar);
        // Starts disabled because a fresh WebView has no forward history.
        setForwardButtonEnabled(false);
    }

    private void setListener() {
        mCommonHeaderTop.setOnClickListener(mCommonBackClickListener);
        mCommonHeaderSideMenu.setOnClickListener(mCommonHeaderSideMenuClickListener);

        mCommonFooterBack.setOnClickListener(mCommonFooterBackClickListener);
        mCommonFooterForward.setOnClickListener(mCommonFooterForwardClickListener);
        mCommonFooterBrowserStart.setOnClickListener(mCommonFooterBrowserStartClickListener);
        mCommonFooterHome.setOnClickListener(mCommonFooterHomeClickListener);
    }

    View.OnClickListener mCommonBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The header top image closes this screen outright, ignoring the web history.
            finish();
        }
    };

    View.OnClickListener mCommonHeaderSideMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the event label changes with openWindowSetting; the menu opened below is the
            // same.
            if(openWindowSetting == 1) {
                FAUtils.instance(WebViewActivity.this).selectContentFAEvent("Article","Header", "サイドメニュー開く");

            } else {
                FAUtils.instance(WebViewActivity.this).selectContentFAEvent("[Lite]Article","Header", "サイドメニュー開く");
            }

            // The menu fragment goes into sideMenuLayout and onto the back stack, so
            // super.onBackPressed can pop it.
            TopSideMenuFragment sideMenuFragment = TopSideMenuFragment.newInstance("Article", openWindowSetting);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.sideMenuLayout, sideMenuFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    View.OnClickListener mCommonFooterBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Steps back through the web history, or leaves the screen when there is none.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                setForwardButtonEnabled(mWebView.canGoForward());
            } else {
                finish();
            }
        }
    };

    View.OnClickListener mCommonFooterForwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
                setForwardButtonEnabled(mWebView.canGoForward());
            }
        }
    };

    View.OnClickListener mCommonFooterBrowserStartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens mUrl, the launch or side-menu URL, and ignores whether an app was started.
            NetworkUtils.startActivityIfEnabled(WebViewActivity.this, mUrl);
        }
    };

    View.OnClickListener mCommonFooterHomeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            returnToTop();
        }
    };

    private void returnToTop() {
        Intent homeIntent = new Intent(WebViewActivity.this, MainActivity.class);
        // Together these flags bring an existing MainActivity forward, finishing the activities
        // above it, including this one, and deliver the intent to it instead of creating a new
        // instance.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }

    /**
     * ポータル外の場合はタイトルにnullを設定する。
     * @param urlString 判定するURL
     * @return true:ポータル外だったことを示す, false:ポータル内だったことを示す
     */
    private boolean resetTitleIfNeeded(String urlString) {

        // A URL without a host, such as about:blank, counts as inside the portal and returns
        // false; the host check is a substring match, so any host containing the portal name
        // passes.
        Uri uri = Uri.parse(urlString);
        if (uri != null && uri.getHost() != null && !uri.getHost().contains("portal.velvolio.jp")) {
            setTitle(null);
            return true;
        }

        return false;
    }

    private void setTitle(String title) {
        // Accepts null, which empties the header.
        mCommonHeaderTitle.setText(title);
    }

    private void setFontSize() {
        final Context context = getApplicationContext();
        FontSizeUtils.setFontSize(context, mCommonHeaderTitle);
        FontSizeUtils.setWebViewFontSize(context, mWebView);
    }

    private void setForwardButtonEnabled(boolean enabled) {
        LogUtils.d("setForwardButtonEnabled", enabled ? "enabled" : "disabled");
        mCommonFooterForward.setEnabled(enabled);
        // A disabled button is drawn at 30% opacity so the state is visible.
        mCommonFooterForward.setAlpha(enabled ? 1f : 0.3f);
    }

    private void setTitleIfNeeded(WebView view, String url){
        /**URLが変わったらタイトル初期化**/
        if(!view.getUrl().equals(url)){
            setTitle(null);
        }
    }


    @Override
    public void onBackPressed() {
        // Web history is used up first; only then does the default behaviour run, which pops the
        // side menu from the back stack or finishes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickedItem(String url) {
        // Updating mUrl makes the footer browser button open the item picked from the side menu.
        mUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void setOpenWindowSetting(int openWindowSetting) {
        // Takes effect at the next side-menu click or page-view event; nothing already logged is
        // changed.
        this.openWindowSetting = openWindowSetting;
    }

    /*
     * 表示したページに応じたPVイベントを送信する。
     */
    private void sendPVEvent(String finishedUrl) {

        // Checks run in order and the first match wins; weather pages on the weather host are
        // tested before the portal domain resource. On the domain, a URL with both "/flash" and
        // "/genre/1" is logged as the flash list, terms and help pages send nothing, and anything
        // unmatched counts as an article detail page. URLs outside both hosts send no event.
        if (finishedUrl == null) {
            return;
        }

        // For example, with openWindowSetting 1 and a URL containing "/fortune", the label becomes
        // the fortune name followed by the normal text in brackets.
        String openWindowText = (openWindowSetting == 1) ? "通常" : "Lite";

        String loadedPageName;

        if (finishedUrl.contains("tenki.portal.velvolio.jp") && finishedUrl.contains("/weather")) {
            loadedPageName = "天気（" + openWindowText + "）";
            FAUtils.instance(getApplicationContext()).pvFAEvent(loadedPageName);
        } else if (finishedUrl.contains(getString(R.string.url_uq_domain))) {

            if (finishedUrl.contains("/detail/image")) {
                // The article, flash and genre labels embed the full URL, while the transfer,
                // fortune and weather labels do not.
                loadedPageName = "記事画像拡大_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/flash")) {
                loadedPageName = "速報一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/1")) {
                loadedPageName = "コネタ一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/2")) {
                loadedPageName = "国内一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/3")) {
                loadedPageName = "経済・IT一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/4")) {
                loadedPageName = "国際一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/5")) {
                loadedPageName = "芸能一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/genre/6")) {
                loadedPageName = "スポーツ一覧_" + openWindowText + "（" + finishedUrl + "）";
            } else if (finishedUrl.contains("/transfer")) {
                loadedPageName = "乗換（" + openWindowText + "）";
            } else if (finishedUrl.contains("/fortune")) {
                loadedPageName = "占い（" + openWindowText + "）";
            } else if (finishedUrl.contains("/terms-of-use") || finishedUrl.contains("/help")) {
                // 「利用規約」「ヘルプ」ページは対象外
                return;
            } else {
                loadedPageName = "記事詳細_" + openWindowText + "（" + finishedUrl + "）";
            }

            FAUtils.instance(getApplicationContext()).pvFAEvent(loadedPageName);
        }
    }
}
