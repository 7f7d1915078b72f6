package jp.velvolio.portal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.stubserver.PortalServer;
import jp.velvolio.portal.utils.SharedPrefUtils;

/**
 * What the tests that run the app against the stand-in server share: the server, a stored
 * set-up choice, and waiting on the main looper while the server answers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * What the app's host gives it on a device: the manifest's Picasso provider (Robolectric creates
     * no provider before the app starts) and the portal's servers (the stand-in).
     */
    public static void startHost() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PortalServer.start();
        PortalServer.reset();
    }

    /** Terms accepted and the display choice stored, as for a user who has set the app up. */
    public static void storeSetUp(int settingCondition) {
        SharedPrefUtils prefUtils = SharedPrefUtils.instance(RuntimeEnvironment.getApplication());
        prefUtils.write(UqConstants.CHECK_TERMS, UqConstants.CHECK_TERMS_OK);
        prefUtils.write(UqConstants.KEY_SETTING_CONDITION_CHECK, settingCondition);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Takes the activities the activity has started so far; returns the URLs opened in WebViewActivity. */
    public static java.util.List<String> openedWebUrls(android.app.Activity activity) {
        String web = jp.velvolio.portal.activity.WebViewActivity.class.getName();
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (android.content.Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && web.equals(intent.getComponent().getClassName())) {
                urls.add(intent.getStringExtra(jp.velvolio.portal.activity.WebViewActivity.WEBVIEW_URL));
            }
        }
        return urls;
    }

    /** MainActivity started from the launcher, once the top screen shows its five tabs. */
    public static ActivityController<MainActivity> startTop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.topFullTabLayout);
        waitUntil(() -> tabs.getTabCount() == 5);
        return controller;
    }

    /** The fragment of this type that the manager holds, or null. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
