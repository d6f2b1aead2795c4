package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.brilarel.android.activities.InitActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.notifications.FirebaseMessagingService;
import com.brilarel.android.services.UpdateService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppTestCase {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own created
     * service, which receive() and the tests share.
     */
    private final FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();

    private void receive(String type, String student, String counter) {
        // The alert is "New " plus the type, which is why the last notification's text reads "New
        // new_event". The counter is sent as a string.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("type", type).addData("student", student)
                .addData("counter", counter).addData("alert", "New " + type).build());
        // The assertions run only after the service's work has been processed.
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessageSetsItsBadgeRefreshesAndNotifies() {
        tryLogIn("ana@example.com", "ana-pass");
        // Each row pairs a message type with the preference key its counter lands in. Agenda,
        // chat, achievement and bulletin keys carry the student id (101), while communication,
        // reel and event use one shared key each.
        String[][] badges = {{"new_agenda", "badge_child_101_agenda"}, {"new_chat", "badge_child_101_chat"},
                {"new_achievement", "badge_child_101_achievements"}, {"new_bulletin", "badge_child_101_bulletins"},
                {"new_communication", "badge_communication"}, {"new_reel", "badge_photos"}, {"new_event", "badge_calendar"}};
        for (String[] badge : badges) {
            receive(badge[0], "101", "5");
            // A counter of "5" must come back as the integer 5 under the row's key. The type is
            // the failure message, so a failure names the row.
            assertEquals(badge[0], 5, (int) preferences.readInteger(badge[1]));
        }
        // Only the first broadcast is checked. It must carry student 101 as an int extra, although
        // the message sent "101" as a string.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UpdateService.CHILDRENDOWNLOADED, refresh.getAction());
        assertEquals(101, refresh.getIntExtra("student", 0));

        assertNotNull(notifications().getNotificationChannel("brilarel"));
        // Seven messages leave exactly one notification, with the text of the last type. The test
        // therefore expects each message's notification to replace the previous one.
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("brilarel", shown.getChannelId());
        assertEquals("New new_event", shown.extras.getString(Notification.EXTRA_TEXT));
        // The shadow of the notification's PendingIntent gives back the Intent it wraps, which
        // must target InitActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withoutSessionAMessageDoesNothing() {
        // There is no tryLogIn here, so the message arrives without a session.
        receive("new_chat", "101", "5");
        // A value of 0 means the counter was not set to the message's 5.
        assertEquals(0, (int) preferences.readInteger("badge_child_101_chat"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aNewTokenIsUploadedOnce() {
        tryLogIn("ana@example.com", "ana-pass");
        service.onNewToken("token-2");
        // The upload completes off the test thread, so the test waits for last_token to change
        // before the next step.
        waitFor(() -> "token-2".equals(preferences.read("last_token")));

        // The same token again sends nothing; a newer one is the next upload.
        FirebaseMessagingService.updateDeviceTokenIfNecessary(app);
        service.onNewToken("token-3");
        waitFor(() -> "token-3".equals(preferences.read("last_token")));
        assertEquals(List.of("", "token-2", "token-3"), server.devices("ana@example.com"));
    }

    @Test
    public void aMessageReloadsTheOpenChatOfItsChild() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        ListView menu = main.findViewById(R.id.left_drawer);
        // Robolectric does not lay out list rows by itself, so the rows are populated before
        // getChildAt can find them.
        shadowOf(menu).populateItems();
        // The first drawer row's chat button opens the chat of child 101, as the reload on the 101
        // message below shows.
        menu.getChildAt(0).findViewById(R.id.button_chat).performClick();
        WebView webView = main.findViewById(R.id.webview);

        receive("new_chat", "102", "1");
        // A message for the other child, 102, must not reload the open chat.
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        receive("new_chat", "101", "1");
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
