/*
 * Tests the push message service. onMessageReceived is expected to post a notification only for a
 * message with a notification payload, on the app's channel and with that message's title and
 * body. The notification's content intent must open MainActivity, which then opens the message's
 * URL once the app status check is done. The second test resets Firebase's static state. It then
 * checks that a new token queues a subscription to the topic "all" in Firebase's shared
 * preferences.
 */
package jp.velvolio.portal.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final UqApplication app = (UqApplication) RuntimeEnvironment.getApplication();

    /** A message as FCM delivers it; with a title it carries a notification payload. */
    private RemoteMessage message(String title, String url) {
        Bundle bundle = new Bundle();
        if (title != null) {
            // RemoteMessage treats the bundle as a notification message only with this flag set to
            // "1"; the body is derived from the title, for example "first body".
            bundle.putString("gcm.notification.e", "1");
            bundle.putString("gcm.notification.title", title);
            bundle.putString("gcm.notification.body", title + " body");
        }
        // The URL is a data entry under the key from fcm_url_key and is present with or without a
        // title.
        bundle.putString(app.getString(R.string.fcm_url_key), url);
        return new RemoteMessage(bundle);
    }

    @Test
    public void newestNotificationOpensItsUrlThroughMainActivity() throws Exception {
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message(null, "https://portal.velvolio.jp/article/0"));
        // A data-only message posts nothing.
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message("first", "https://portal.velvolio.jp/article/1"));
        service.onMessageReceived(message("second", "https://portal.velvolio.jp/article/2"));
        // Takes the last posted notification, so the checks apply to the newest message, "second".
        Notification notification = shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1);
        assertEquals(UqConstants.UQ_CHANNEL_ID, notification.getChannelId());
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second body", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent records a start on the application, which is read back next.
        notification.contentIntent.send();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the recorded intent by
        // hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestSupport.waitUntil(app::hasAppStatusCheckDone);
        // Exactly one URL, the second message's, shows that the newest notification carries its
        // own URL.
        assertEquals(List.of("https://portal.velvolio.jp/article/2"), TestSupport.openedWebUrls(activity));
    }

    @Test
    public void newTokenSubscribesToTopicAll() throws Exception {
        // Robolectric gives each test a new Application, but Firebase keeps the first one's app and
        // topic store in static fields: forget them, as a new process would.
        FirebaseApp.clearInstancesForTest();
        // Reflection reaches the static weak reference in TopicsStore; setting it to null makes
        // the next use build a store on this test's application.
        Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        topicsStore.setAccessible(true);
        topicsStore.set(null, null);
        TestSupport.startHost();
        Robolectric.buildActivity(MainActivity.class).create();

        // onNewToken is called directly with a fixed token; the test checks only the topic queue.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token");
        // Without Play services FirebaseMessaging keeps the subscription ("S!all") queued for its sync.
        TestSupport.waitUntil(() -> app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!all"));
    }
}
