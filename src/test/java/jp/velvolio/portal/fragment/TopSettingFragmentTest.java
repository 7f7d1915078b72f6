/*
 * Exercises the settings screen of the top activity. The first test opens it from the header
 * button and checks the weather, fortune and version text. It then switches to lite mode and
 * follows each link to the intent that link starts. The second test opens the screen through a new
 * intent carrying OPEN_SETTING_FRAGMENT and clears the cache, the cookies and all data, each
 * through its confirmation dialog. askThenDelete and remaining share three things a delete row may
 * remove: the cached file, the cookie store and the ANMW preference.
 */
package jp.velvolio.portal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.activity.HtmlViewActivity;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.activity.WebViewActivity;
import jp.velvolio.portal.adapter.BaseLiteArticlesRecyclerAdapter;
import jp.velvolio.portal.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class TopSettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefUtils prefs = SharedPrefUtils.instance(app);
    /**
     * A file placed in the app cache directory; while it exists, remaining reports "file".
     */
    private final File cached = new File(app.getCacheDir(), "page.tmp");

    /**
     * Host and normal-mode settings must be prepared before MainActivity is launched, so both
     * calls come before startTop.
     */
    private ActivityController<MainActivity> startTop() {
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        return TestSupport.startTop();
    }

    private static Fragment setting(MainActivity activity) {
        // Idling first applies pending fragment transactions, so the lookup sees the screen as it
        // is after the last click.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null once the screen is closed, which the tests assert after the top button and
        // after back.
        return activity.getSupportFragmentManager().findFragmentById(R.id.commonFrameLayout);
    }

    @Test
    public void headerButtonShowsChoicesSwitchesModeOpensPagesAndCloses() {
        // Stored before launch; the test expects weather 13 and fortune 5 to show as 東京 and しし座.
        prefs.write(UqConstants.DAILY_WEATHER_ANMW, "13");
        prefs.write(UqConstants.DAILY_FORTUNE_ANFT, 5);
        MainActivity activity = startTop().get();
        activity.findViewById(R.id.topFullSettingImage).performClick();
        View setting = setting(activity).requireView();
        TextView weather = setting.findViewById(R.id.settingWeatherDetail);
        TextView fortune = setting.findViewById(R.id.settingFortuneDetail);
        // The detail names are filled in later than the click, so the test polls instead of
        // reading the views once.
        TestSupport.waitUntil(() -> "東京".contentEquals(weather.getText()) && "しし座".contentEquals(fortune.getText()));
        assertEquals("3.0.7", ((TextView) setting.findViewById(R.id.settingVersionName)).getText().toString());

        setting.findViewById(R.id.RadioConnLiteLayout).performClick();
        // The lite row writes the lite condition to preferences at once; the -1 default makes a
        // missing key fail the assertion.
        assertEquals(UqConstants.SETTING_CONDITION_LITE, prefs.read(UqConstants.KEY_SETTING_CONDITION_CHECK, -1));
        RecyclerView list = activity.findViewById(R.id.topFullMainRecyclerView);
        // The top list switches to the lite adapter after the mode change, so the test polls for
        // it.
        TestSupport.waitUntil(() -> list.getAdapter() instanceof BaseLiteArticlesRecyclerAdapter);

        // The shadow records each start from this activity; every getNextStartedActivity below
        // takes the next one, one per click.
        ShadowActivity shadow = shadowOf(activity);
        setting.findViewById(R.id.settingNotificationButton).performClick();
        Intent notification = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, notification.getAction());
        // "package:" plus the app's package name targets this app's details page in system
        // settings.
        assertEquals("package:" + app.getPackageName(), notification.getDataString());
        // Each pair is a row id and the string resource of the URL that row must open in
        // WebViewActivity.
        int[][] pages = {{R.id.settingHelp, R.string.url_help}, {R.id.commonRulesFooterTerms, R.string.url_footer_terms},
                {R.id.commonRulesFooterPolicy, R.string.url_footer_policy}};
        for (int[] page : pages) {
            setting.findViewById(page[0]).performClick();
            Intent web = shadow.getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(app.getString(page[1]), web.getStringExtra(WebViewActivity.WEBVIEW_URL));
        }
        setting.findViewById(R.id.settingLicense).performClick();
        Intent licence = shadow.getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), licence.getComponent().getClassName());
        // The licence row opens a bundled asset page in HtmlViewActivity instead of a web URL.
        assertEquals("file:///android_asset/license.html", licence.getStringExtra(HtmlViewActivity.ASSET_URL));

        setting.findViewById(R.id.commonHeaderTopImage).performClick();
        assertNull(setting(activity));
    }

    /** 消去する物を置いて行を押し、確認ダイアログで何も消えていないのを見てから OK。残った物を返す */
    private String askThenDelete(Fragment setting, int row) throws Exception {
        // createNewFile returns false if the file is left from an earlier call; either way it
        // exists afterwards.
        cached.createNewFile();
        // Any cookie makes hasCookies true, so the URL and value only need to be valid.
        CookieManager.getInstance().setCookie("https://portal.example/", "ANMW=13");
        prefs.write(UqConstants.DAILY_WEATHER_ANMW, "13");
        // 0.5 秒内に続けて押したダイアログは間引かれるので、人の間合いを置く
        Thread.sleep(600);
        setting.requireView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file cookie anmw", remaining());
        // The dialog lives in the setting fragment's child manager under
        // MessageDialogFragment.TAG.
        Fragment dialog = setting.getChildFragmentManager().findFragmentByTag(MessageDialogFragment.TAG);
        dialog.requireView().findViewById(R.id.dialogOkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return remaining();
    }

    private String remaining() {
        // Joins what is still present with trailing spaces and trims the result, so nothing left
        // gives "" and, for example, cookie and anmw left without the file gives "cookie anmw".
        return ((cached.exists() ? "file " : "") + (CookieManager.getInstance().hasCookies() ? "cookie " : "")
                + (prefs.read(UqConstants.DAILY_WEATHER_ANMW, "").isEmpty() ? "" : "anmw")).trim();
    }

    @Test
    public void openedFromNewIntentShowsNotSetAndDeletesAfterAskingThenBackLeaves() throws Exception {
        ActivityController<MainActivity> controller = startTop();
        MainActivity activity = controller.get();
        // newIntent delivers the extra to the running activity rather than starting a new one.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("OPEN_SETTING_FRAGMENT", true));
        Fragment setting = setting(activity);
        // No weather or fortune is stored in this test, so both details read 未設定.
        assertEquals("未設定", ((TextView) setting.requireView().findViewById(R.id.settingWeatherDetail)).getText().toString());
        assertEquals("未設定", ((TextView) setting.requireView().findViewById(R.id.settingFortuneDetail)).getText().toString());

        // The cache row removes only the file, the cookie row only the cookie, and the all-data
        // row all three; the setup in askThenDelete restores everything before each call.
        assertEquals("cookie anmw", askThenDelete(setting, R.id.settingDeleteCache));
        assertEquals("file", askThenDelete(setting, R.id.settingDeleteCookie));
        assertEquals("", askThenDelete(setting, R.id.settingDeleteAllData));

        // Both key events, down then up, go through the activity so that its own back handling
        // runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(setting(activity));
        // Back closes the settings screen but leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
