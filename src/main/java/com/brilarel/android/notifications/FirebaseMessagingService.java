/*
 * Handles Firebase Cloud Messaging events for the app. For each incoming message, if a username
 * and API key are stored, it parses the data payload, saves a badge counter under a key chosen by
 * the message type, broadcasts a refresh with the student id, shows a high-priority notification
 * that opens InitActivity, and briefly wakes the screen. When the token changes it stores the
 * token, and updateDeviceTokenIfNecessary posts it to the school's server only when it differs
 * from the last token the server accepted. registerNotificationChannels must run on Android O and
 * later so the channel the builder uses exists.
 */
package com.brilarel.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.brilarel.android.R;
import com.brilarel.android.activities.InitActivity;
import com.brilarel.android.classes.APIDevice;
import com.brilarel.android.classes.APINotification;
import com.brilarel.android.services.UpdateService;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.webservices.WebServices;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * A fixed id, so each new notification replaces the one already shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = TAG.hashCode();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Preferences preferences = new Preferences(this);
        String username = preferences.read("username");
        String apiKey = preferences.read("api_key");

        // Stored credentials act as the logged-in check; without both, the message is dropped and
        // no badge is written.
        if(!username.isEmpty() && !apiKey.isEmpty())
            sendNotification(message.getData());

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Preferences preferences = new Preferences(this);
        // Written synchronously because updateDeviceTokenIfNecessary reads fcm_token back from
        // preferences right after this call.
        preferences.writeSync("fcm_token", token);
        FirebaseMessagingService.updateDeviceTokenIfNecessary(this);
    }

    private void sendNotification(Map<String, String> data) {

        String type = data.get("type");
        // Missing or non-numeric fields become 0 through parseIntWithDefault, so a payload with no
        // student yields student_id 0.
        int student_id = parseIntWithDefault(data.get("student"));
        String message = data.get("alert");
        int counter = parseIntWithDefault(data.get("counter"));

        APINotification notification = new APINotification(message, student_id, type, counter);

        Preferences preferences = new Preferences(this);

        // A null type skips the badge writes, but the broadcast and the notification below still
        // happen.
        if (notification.getType() != null) {
            if("new_agenda".equals(notification.getType()) && notification.hasStudent()) {
                // Per-child types need a student on the notification and build their key from a
                // template through Preferences.getChildBadge; school-wide types use a fixed key.
                // Each stores the counter from the payload, replacing any earlier value.
                preferences.writeInteger(Preferences.getChildBadge("badge_child_#_agenda", notification), counter);
            } else if("new_chat".equals(notification.getType()) && notification.hasStudent()) {
                preferences.writeInteger(Preferences.getChildBadge("badge_child_#_chat", notification), counter);
            } else if("new_communication".equals(notification.getType())) {
                preferences.writeInteger("badge_communication", counter);
            } else if("new_reel".equals(notification.getType())) {
                preferences.writeInteger("badge_photos", counter);
            } else if("new_achievement".equals(notification.getType()) && notification.hasStudent()) {
                preferences.writeInteger(Preferences.getChildBadge("badge_child_#_achievements", notification), counter);
            } else if("new_bulletin".equals(notification.getType()) && notification.hasStudent()) {
                preferences.writeInteger(Preferences.getChildBadge("badge_child_#_bulletins", notification), counter);
            } else if("new_event".equals(notification.getType())) {
                preferences.writeInteger("badge_calendar", counter);
            } else {
                // Also reached when a per-child type arrives without a student, since the
                // hasStudent checks fail.
                Log.e(TAG, "Received notification type not found");
            }
        }

        // Update the children if the badges are updated
        Intent intent = new Intent();
        // Sent even when no badge was written; receivers get student 0 when the payload had no
        // student.
        intent.setAction(UpdateService.CHILDRENDOWNLOADED);
        intent.putExtra("student", student_id);
        sendBroadcast(intent);

        Intent notificationIntent = new Intent(this, InitActivity.class);
        // CLEAR_TOP removes any activities above an existing InitActivity, and NEW_TASK is needed
        // to start an activity from this service.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int colorAccent = ContextCompat.getColor(this, R.color.colorPrimary);
        // The channel id must match the one created in registerNotificationChannels. Lights blink
        // 3000 ms on and 3000 ms off; the vibration pattern waits 1 s, vibrates 1 s, waits 1 s,
        // vibrates 1 s and waits 1 s.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "brilarel")
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setLights(colorAccent, 3000, 3000)
                .setColor(colorAccent)
                .setSound(alarmSound)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                .setGroup(getString(R.string.app_name))
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotifyMgr != null)
            mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(pm != null) {
            // NOTE: it turns on the screen
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());

            // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment the lock is taken; the 3000
            // ms timeout caps the hold, and release follows right away.
            wakeLock.acquire(3000);
            wakeLock.release();
        }

    }

    /**
     * Returns 0 for null or unparsable input, for example "12" gives 12 while "abc" or null gives
     * 0.
     */
    private int parseIntWithDefault(String value) {
        int student = 0;
        try {
            if(value != null)
                student = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {

        }

        return student;
    }

    /**
     * Below Android O there are no channels, so nothing is done; the channel id matches the one
     * passed to the builder in sendNotification.
     */
    public static void registerNotificationChannels(Context context) {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int colorAccent = ContextCompat.getColor(context, R.color.colorPrimary);
            NotificationChannel channel = new NotificationChannel("brilarel", "Brilarel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(colorAccent);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    public static void updateDeviceTokenIfNecessary(final Context context) {
        final Preferences preferences = new Preferences(context);

        String regid = preferences.read("fcm_token");
        String lastRegid = preferences.read("last_token");
        // For example, fcm_token "A" with last_token "" triggers a post; once the server accepts
        // "A" it is saved as last_token and later calls skip. A failed post leaves last_token
        // unchanged, so the next call retries.
        if(!regid.isEmpty() && !regid.equals(lastRegid)) {
            Log.i(TAG, "Updating user token");

            saveDeviceToServer(context);
        } else {
            Log.i(TAG, "User token is updated");
        }
    }

    private static void saveDeviceToServer(final Context context) {
        final Preferences preferences = new Preferences(context);

        String username = preferences.read("username");
        String apiKey = preferences.read("api_key");
        final String regid = preferences.read("fcm_token");

        // Without stored credentials nothing is sent and last_token stays as it was, so a later
        // call after login can still post the token.
        if(!username.isEmpty() && !apiKey.isEmpty()) {
            APIDevice device = new APIDevice(regid);

            String domain = preferences.read("school_domain");
            WebServices services = new WebServices(context);
            services.getService(domain).postDevice(username, apiKey, device, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.i(TAG, "Saved FCM token to server");
                    // last_token is written only in the success callback, which keeps it equal to
                    // the token the server actually stored.
                    preferences.write("last_token", regid);
                    Log.d(TAG, response.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    // Request failed.
                    Log.e(TAG, "Error saving FCM Token in backend");
                    Log.e(TAG, error.toString());
                }
            });
        } else {
            Log.i(TAG, "Failed prerequirements verification");
        }
    }

}
