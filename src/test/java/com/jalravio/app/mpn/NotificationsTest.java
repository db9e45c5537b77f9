/*
 * Feeds data messages that carry a category into MyFirebaseMessagingService and reads what it
 * posts from the shadow NotificationManager. Each known category posts under its own id (videocall
 * 1, chat_msg 2, supplements 3) on a channel that must exist. Its content intent opens the video
 * call screen, MessageActivity or MainActivity. A chat message also sends the messageActivity
 * broadcast that home reloads on, and an unknown category posts nothing.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends AppTestBase {

    private static ShadowNotificationManager receive(String category) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Title and body are fixed apart from the category, so the body text shows which message a
        // notification came from.
        service.onMessageReceived(new RemoteMessage.Builder("clinic@fcm").addData("category", category)
                .addData("title", "Clinic").addData("body", "Hello " + category).build());
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The screen that the notification opens, once it is known to be posted to a channel that exists. */
    private static Intent opens(Notification notification) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist, since Android does not show a notification posted to an unknown
        // channel.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // getSavedIntent gives the intent that the PendingIntent was built from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aVideoCallNotificationOpensTheVideoCallScreen() {
        Notification call = receive("videocall").getNotification(1);
        assertEquals("Hello videocall", call.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = opens(call);
        assertEquals(video_llamada.class.getName(), intent.getComponent().getClassName());
        video_llamada screen = Robolectric.buildActivity(video_llamada.class, intent).setup().get();
        // The waiting text is reached as the second child of the toolbar's parent, not by id.
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.toolbar_video_llamada).getParent()).getChildAt(1);
        assertEquals(screen.getString(R.string.video_call_waiting), text.getText().toString());
    }

    @Test
    public void aChatMessageIsBroadcastAndNotified() {
        Notification chat = receive("chat_msg").getNotification(2);
        assertEquals(MessageActivity.class.getName(), opens(chat).getComponent().getClassName());
        // get(0) takes the first broadcast the application sent in this test, which must be the
        // chat one.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("messageActivity", broadcast.getAction());
        assertEquals("message", broadcast.getStringExtra("message"));
    }

    @Test
    public void aSupplementReminderOpensHome() {
        Notification reminder = receive("supplements").getNotification(3);
        assertEquals(MainActivity.class.getName(), opens(reminder).getComponent().getClassName());
    }

    @Test
    public void anUnknownCategoryPostsNothing() {
        assertTrue(receive("billing").getAllNotifications().isEmpty());
    }
}
