/*
 * Shows the terms-of-use page in a JavaScript-enabled WebView with the app's user agent and
 * records acceptance when the decide button is tapped. The button writes CHECK_TERMS_OK, opens
 * TutorialActivity only if no setting-condition value is stored yet, and finishes. Back key
 * presses walk WebView history through onKeyDown, and onBackPressed is empty, so a back press that
 * reaches it does nothing.
 */
package jp.velvolio.portal.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;

/**利用規約.
 */
public class TermsOfServiceActivity extends AppCompatActivity {
    /** WebView */
    private WebView mWebView;
    private Button mButton;

    private UqApplication mUqApplication;

    /**
     * オーバーライド.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);

        mUqApplication = (UqApplication) getApplication();
        LogUtils.d("", "TermsOfServiceActivity init");

        // Must run before getSettings and the button listener, which both dereference the fields
        // it fills.
        findViews();
        WebSettings webSettings = mWebView.getSettings();
        // UserAgentの設定
        webSettings.setUserAgentString(mUqApplication.getUserAgent());
        // JavaScriptを有効にする
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl(getString(R.string.url_tutorial_term));

        mWebView.setWebViewClient(new WebViewClient() {
            // The default for this overload forwards to the String overload below, which returns
            // false. Every link therefore loads inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The same domain order as the settings screen: the narrower domain is checked
                // first so it gets its own password.
                if (isHostInDomain(host, "tenki.portal.example")) {
                    handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass_tenki));
                } else if (isHostInDomain(host, "portal.example")) {
                    handler.proceed(getString(R.string.webview_auth_id), getString(R.string.webview_auth_pass));
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is stored before the tutorial check, so it is recorded whether or not
                // the tutorial opens.
                final SharedPrefUtils sharedPref = SharedPrefUtils.instance(mUqApplication);
                sharedPref.write("check_terms", UqConstants.CHECK_TERMS_OK);
                // SETTING_CONDITION_UNSET is the default returned when the key is absent. Only in
                // that case does the tutorial open.
                int settingCondition = sharedPref.read("key_setting_condition_check", UqConstants.SETTING_CONDITION_UNSET);
                if (settingCondition == UqConstants.SETTING_CONDITION_UNSET) {
                    // 条件チェック値が初期値の場合は、チュートリアルへ遷移
                    Intent intent = new Intent(getApplication(), TutorialActivity.class);
                    startActivity(intent);
                }
                // Runs in both cases, so after starting the tutorial this screen is removed from
                // the back stack.
                finish();
            }
        });
    }



    /**
     * The same matching rule as SettingsWebViewActivity.isHostInDomain: an exact host or a
     * dot-separated subdomain, and false for a null host.
     */
    private static boolean isHostInDomain(String host, String domain) {
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    private void findViews() {
        mWebView = findViewById(R.id.termsWebview);
        mButton = findViewById(R.id.termsDecideButton);
    }

    /** キー押下の制御（バックボタン制御用）
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                // Webバックの制御
                mWebView.goBack();
                // Returning true consumes the key, so no other back handling runs after the page
                // goes back.
                return true;
            } else {
                // 履歴がない場合は通常の処理
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 戻る操作は無効とする
    }


    @Override
    public AssetManager getAssets() {
        // Asset access goes through getResources(), matching the other web-screen activities.
        return getResources().getAssets();
    }
}
