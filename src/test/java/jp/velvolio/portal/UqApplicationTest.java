/*
 * Checks what the application sets up when it is created: a notification channel named after the
 * app, and a user agent string that ends in the app's own suffix.
 */
package jp.velvolio.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UqApplicationTest {

    @Test
    public void startCreatesChannelAndUserAgent() {
        // Robolectric has already created the application from the manifest, so its onCreate has
        // run before the test body.
        UqApplication app = (UqApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(UqConstants.UQ_CHANNEL_ID));
        assertEquals(app.getString(R.string.app_name), manager.getNotificationChannel(UqConstants.UQ_CHANNEL_ID).getName());
        assertNotNull(app.getUserAgent());
        assertTrue(app.getUserAgent().endsWith(app.getString(R.string.user_agent_uqapp)));
    }
}
