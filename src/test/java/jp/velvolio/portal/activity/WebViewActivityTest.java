/*
 * Checks WebViewActivity's footer and header. Links stay inside the WebView, back and forward
 * follow the WebView history and enable the forward arrow to match, and the browser button opens
 * the first URL. Home and the return-top URL start MainActivity with CLEAR_TOP, the side menu
 * button adds TopSideMenuFragment, and the top button finishes the activity.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.fragment.TopSideMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "https://portal.velvolio.jp/article/1";

    private final Application app = RuntimeEnvironment.getApplication();

    private WebViewActivity start() {
        // Starts the activity on URL through its own newIntent, the way the app opens a page.
        return Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.newIntent(app, URL, 1)).setup().get();
    }

    private static void assertReturnsToTop(WebViewActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP means an existing MainActivity is brought forward and the
        // activities above it are finished.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void footerGoesBackForwardToBrowserAndHome() {
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // ページ内のリンクはこの WebView で開く
        String next = "https://portal.velvolio.jp/article/2";
        // false means the WebView loads the link itself rather than the app handling it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));
        // WebView が辿ったページの履歴
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(next);
        View forward = activity.findViewById(R.id.commonFooterArrowRightImage);
        activity.findViewById(R.id.commonFooterArrowLeftImage).performClick();
        assertEquals(URL, webView.getUrl());
        // After going back, one page lies ahead, so forward is enabled; after going forward again
        // it is at the end and disabled.
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(next, webView.getUrl());
        assertFalse(forward.isEnabled());

        // 端末のブラウザで開くのは最初の URL
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        // Registering a browser makes the VIEW intent for URL resolvable, so the browser button
        // has somewhere to send it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), browser);
        activity.findViewById(R.id.commonFooterBrowserStartImage).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser receives the URL the activity was opened with, not the page navigated to
        // later.
        assertEquals(URL, view.getDataString());

        activity.findViewById(R.id.commonFooterHomeImage).performClick();
        assertReturnsToTop(activity);
    }

    @Test
    public void headerOpensSideMenuAndLeavesAndReturnTopUrlGoesHome() {
        TestSupport.startHost();
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the activity takes over this URL instead of loading it, here by returning to
        // the top screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.url_setting_return_top_2)));
        assertReturnsToTop(activity);

        activity.findViewById(R.id.commonHeaderSideMenuImage).performClick();
        // Idling commits the fragment transaction the tap posted before the side menu is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sideMenuLayout) instanceof TopSideMenuFragment);

        activity.findViewById(R.id.commonHeaderTopImage).performClick();
        // The top button finishes this activity instead of starting MainActivity.
        assertTrue(activity.isFinishing());
    }
}
