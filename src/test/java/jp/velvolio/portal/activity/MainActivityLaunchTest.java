/*
 * Checks how MainActivity handles a page passed to it at launch. A view intent for the portal's
 * http address opens the https page once, and neither a resume nor a recreate opens it again.
 * Links to other hosts, whether sent as view intent data or in the fcm_url_key extra, open
 * nothing, while a link on the weather host opens. Each case waits for the app's start-up check
 * before reading the started activities.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    @Test
    public void viewIntentOpensHttpsUrlOnce() {
        UqApplication app = (UqApplication) RuntimeEnvironment.getApplication();
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.velvolio.jp/article/1"));
        // The manifest's intent filter routes this http link to MainActivity itself.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        TestSupport.waitUntil(app::hasAppStatusCheckDone);
        // The page opened is the https form of the http link.
        assertEquals(List.of("https://portal.velvolio.jp/article/1"), TestSupport.openedWebUrls(controller.get()));

        // openedWebUrls drained the earlier intent, so an empty list here means pausing and
        // resuming started nothing new.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), TestSupport.openedWebUrls(controller.get()));

        // a recreate (rotation, restore) runs the start-up check again but does not reopen the page
        controller.recreate();
        TestSupport.waitUntil(app::hasAppStatusCheckDone);
        assertEquals(List.of(), TestSupport.openedWebUrls(controller.get()));
    }

    @Test
    public void linksToOtherSitesDoNotOpenInTheApp() {
        UqApplication app = (UqApplication) RuntimeEnvironment.getApplication();
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        String key = app.getString(R.string.fcm_url_key);
        Intent view = new Intent(app, MainActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://example.com/article/1"));
        assertEquals(List.of(), opened(app, view));
        // The same link passed in the extra named by the string resource is refused as well.
        assertEquals(List.of(), opened(app, new Intent(app, MainActivity.class).putExtra(key, "https://example.com/article/1")));
        // A link on the portal's weather subdomain is opened exactly as given.
        assertEquals(List.of("https://tenki.portal.velvolio.jp/weather/13"),
                opened(app, new Intent(app, MainActivity.class).putExtra(key, "https://tenki.portal.velvolio.jp/weather/13")));
    }

    /** The pages MainActivity opens once it is launched with this intent and its start-up check is done. */
    private static List<String> opened(UqApplication app, Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitUntil(app::hasAppStatusCheckDone);
        return TestSupport.openedWebUrls(activity);
    }
}
