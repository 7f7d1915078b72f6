/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification payload
 * into a system notification that opens MainActivity. A url taken from the data payload, under the
 * fcm_url_key string resource, travels with the tap intent as an extra under that same key. When a
 * new registration token is issued, the device is subscribed to the "all" topic.
 */
package jp.velvolio.portal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.velvolio.portal.R;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.utils.LogUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        // Data-only messages have no notification part and produce nothing here. The url is read
        // from the data map under the key that sendNotification reuses as the intent extra name.
        if (remoteMessage.getNotification() != null) {
            String url = remoteMessage.getData().get(getString(R.string.fcm_url_key));

            LogUtils.d(TAG, "Message Notification Body:" + remoteMessage.getNotification().getBody() + "FCM url:" + url);
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), url);
        }
    }


    /**
     * Builds a job that runs MyJobService through the Google Play driver and hands it to the
     * dispatcher to schedule.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        LogUtils.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String messageTitle, String url) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task to the top and finishes the
        // activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without a url the intent carries no such extra at all.
        if (url != null) {
            intent.putExtra(getString(R.string.fcm_url_key), url);
        }
        int flags;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. Older versions get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse the same
        // PendingIntent and overwrite its extras with the newest url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                flags | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Posts on the channel with id UQ_CHANNEL_ID. On Android 8 and later the notification
        // appears only if that channel exists.
        Notification notification = new NotificationCompat.Builder(this, "UQ_CHANNEL_ID")
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon_shadow))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPink))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means a new message replaces the notification already shown instead of
        // adding a second one.
        notificationManager.notify(0 /* ID of notification */, notification);
    }

    @Override
    public void onNewToken(String token) {
        // Subscribes to the "all" topic each time a token is issued. The token itself is not
        // stored or sent anywhere here.
        super.onNewToken(token);
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }
}
