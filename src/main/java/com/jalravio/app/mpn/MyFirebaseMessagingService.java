/*
 * Turns push data messages into system notifications, choosing by the "category" data field:
 * "videocall" opens video_llamada, "chat_msg" opens MessageActivity and "supplements" opens
 * MainActivity. Each handler builds a tapped-to-open PendingIntent, then posts under the fixed id
 * of its category on the one channel "clinic". The chat handler also broadcasts the
 * "messageActivity" action first, so an open MessageActivity refetches and clears the chat
 * notification. Any other category posts nothing.
 */
package com.jalravio.app.mpn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private static final String TOPIC_GLOBAL = "global";
    /**
     * Each category has a fixed id, so a new notification replaces the previous one of the same
     * category instead of stacking. MessageActivity cancels NOTIFICATION_MESSAGE directly.
     */
    static final int NOTIFICATION_VIDEO_CALL = 1;
    static final int NOTIFICATION_MESSAGE = 2;
    static final int NOTIFICATION_SUPPLEMENT= 3;
    private static final String GROUP_KEY_MESSAGE = "MESSAGE";
    private static final String GROUP_KEY_SUPPLEMENTS = "MESSAGE";

    private static final int NOTIFICATION_MAX_CHARACTERS = 30;
    /** The one channel that every notification of the app is posted to on Android 8 and later. */
    private static final String CHANNEL_ID = "clinic";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; the title and text of every notification come from its
        // "title" and "body" keys.
        String category = remoteMessage.getData().get("category");
        // Runs on every message; creating a channel again with the same id does not make a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later drop a notification whose channel does not exist.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The category key has to be present, since equals is called on the value read from the
        // data map.
        if (category.equals("videocall") ){
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            sendNotification(title, message );
        }
        else if (category.equals("chat_msg")){
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            sendNotificationChat(title, message);
        }else if (category.equals("supplements")){
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            sendNotificationSupplement(title, message);
        }
    }

    private void sendNotificationSupplement(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a service, and CLEAR_TASK makes
        // the tapped notification open a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every handler uses request code 0, but the three intents name different activities, so
        // their PendingIntents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_mpn_white)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true);
        // Posting under NOTIFICATION_SUPPLEMENT replaces any supplement notification still
        // showing.
        NotificationManagerCompat.from(MyFirebaseMessagingService.this).notify(
                NOTIFICATION_SUPPLEMENT,
                notificationBuilder.build());
    }

    private void sendNotification(String title, String message) {

        // Tapping the video-call notification opens video_llamada in a new task.
        Intent intent = new Intent(this, video_llamada.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_mpn_white)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(4)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);
        NotificationManagerCompat.from(MyFirebaseMessagingService.this).notify(
                NOTIFICATION_VIDEO_CALL,
                notificationBuilder.build());
    }

    private void sendNotificationChat(String title, String message) {

        Intent intent = new Intent(this, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The broadcast goes out before the notification so that an open MessageActivity refetches
        // at once. That screen also cancels NOTIFICATION_MESSAGE.
        Intent messag = new Intent("messageActivity");
        // The extra value "message" is exactly what MessageActivity's receiver compares against;
        // without it the broadcast is ignored.
        messag.putExtra("message","message");
        // Sent by action only, so MessageActivity gets it only while its receiver is registered,
        // between onResume and onPause.
        getBaseContext().sendBroadcast(messag);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_mpn_white)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true);
        NotificationManagerCompat.from(MyFirebaseMessagingService.this).notify(
                NOTIFICATION_MESSAGE,
                notificationBuilder.build());
    }
}
