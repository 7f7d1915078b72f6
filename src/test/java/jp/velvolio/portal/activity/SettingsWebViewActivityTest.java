/*
 * Checks what SettingsWebViewActivity does when its page moves on to one of the settings return
 * URLs. The helper reach sets cookies, opens the weather settings page and simulates navigation to
 * the target URL. It then asserts that the activity finished, flagged the daily tools for update
 * and started MainActivity, and returns that intent. The tests then check which cookie values were
 * copied into preferences and whether the settings fragment should reopen.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefUtils prefs = SharedPrefUtils.instance(app);

    /** 設定ページが Cookie を残したあと、ページが url に進む。開き直すトップの Intent を返す */
    private Intent reach(int urlId, String... cookies) {
        for (String cookie : cookies) {
            // Cookies are set before the activity starts so they are already present when the
            // navigation is handled.
            CookieManager.getInstance().setCookie("https://portal.example/", cookie);
        }
        Intent start = SettingsWebViewActivity.newIntent(app, app.getString(R.string.url_weather), "天気", 1);
        SettingsWebViewActivity activity = Robolectric.buildActivity(SettingsWebViewActivity.class, start).setup().get();
        WebView webView = activity.findViewById(R.id.SettingsWebView);
        assertEquals(app.getString(R.string.url_weather), shadowOf(webView).getLastLoadedUrl());
        // Calling the client directly stands for the page navigating to the target URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, app.getString(urlId));
        assertTrue(activity.isFinishing());
        assertTrue(prefs.read(UqConstants.DAILY_TOOLS_NEED_TO_UPDATE, false));
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
        return top;
    }

    @Test
    public void settingTopSavesBothChoicesAndReopensSettings() {
        Intent top = reach(R.string.url_setting_top, "ANMW=13", "ANFT=5");
        assertEquals("13", prefs.read(UqConstants.DAILY_WEATHER_ANMW, ""));
        assertEquals(5, prefs.read(UqConstants.DAILY_FORTUNE_ANFT, 0));
        // The settings-top URL stores both choices and asks MainActivity to reopen the settings
        // fragment.
        assertTrue(top.getBooleanExtra("OPEN_SETTING_FRAGMENT", false));
    }

    @Test
    public void returnTopSavesAWeatherAreaChosenAlone() {
        Intent top = reach(R.string.url_setting_return_top, "ANMW=27");
        assertEquals("27", prefs.read(UqConstants.DAILY_WEATHER_ANMW, ""));
        assertEquals(0, prefs.read(UqConstants.DAILY_FORTUNE_ANFT, 0));
        // The return-top URL stores the weather area alone and adds no reopen extra; the fortune
        // keeps its default of 0.
        assertTrue(!top.hasExtra("OPEN_SETTING_FRAGMENT"));
    }

    @Test
    public void aClearedWeatherAreaIsSavedAsNoArea() {
        prefs.write(UqConstants.DAILY_WEATHER_ANMW, "13");
        reach(R.string.url_setting_return_top, "ANMW=");
        // The default "13" is passed so the assertion fails unless the cleared cookie really
        // overwrote the earlier value with an empty string.
        assertEquals("", prefs.read(UqConstants.DAILY_WEATHER_ANMW, "13"));
    }
}
