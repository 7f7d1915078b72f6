/*
 * Checks that creating MainActivity sends a PV event with display_name アプリ起動中, read from
 * Robolectric's captured log under the tag FirebaseAnalytics.
 */
package jp.velvolio.portal.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FAUtilsTest {

    @Test
    public void launchSendsPageViewEvent() {
        TestSupport.startHost();
        // Only onCreate runs here, and the event must already have been sent.
        Robolectric.buildActivity(MainActivity.class).create();
        // The analytics stand-in writes each event it is handed to the log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event PV display_name=アプリ起動中")));
    }
}
