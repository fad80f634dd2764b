/*
 * Handles push messages and token refreshes. Each message's data title decides the path: three
 * titles send an in-process broadcast, one restarts the app at SplashScreen, and then, unless
 * SharedPref says the chat screen is open, a system notification opening SplashScreen is posted
 * for any title. Refreshed tokens are stored under regId in the MyShared preferences.
 */
package com.belvidor.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvidor.BuildConfig;
import com.belvidor.R;
import com.belvidor.SplashScreen;
import com.belvidor.Utils.SharedPref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private SharedPref sharedPref;
    // FCM Parameter
    public static final String FCM_PARAM = "picture";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";

    /**
     * Counts notifications posted by this service instance; it starts at zero and is not
     * persisted.
     */
    private int numMessages = 0;

    public MyFirebaseInstanceIDService(){
        sharedPref = new SharedPref(this);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();

        // requireNonNull throws NullPointerException when the payload has no title, so such
        // messages stop here; subtitle and chat_order_id may be null.
        sendNotification(Objects.requireNonNull(data.get("title")), data.get("subtitle"),data.get("chat_order_id"));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed token overwrites the previously stored regId.
        storeRegIdInPref(token);
    }

    private void storeRegIdInPref(String regId) {
        // Readers must use the same file name and key, and apply() writes to disk asynchronously.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.apply();
    }

    /**
     * Titles are compared ignoring case against four fixed strings, and any title, matched or not,
     * then reaches the notification step below.
     */
    private void sendNotification(String title, String body,String chatOrderId) {
        if (title.equalsIgnoreCase("Got a new message")){
            // Delivered only inside this app's process under the action notification_received,
            // carrying the order id and the title as chatStatus.
            Intent intent = new Intent("notification_received");
            intent.putExtra("chat_order_id", chatOrderId);
            intent.putExtra("chatStatus",title);

            LocalBroadcastManager.getInstance(MyFirebaseInstanceIDService.this).sendBroadcast(intent);
        } else if (title.equalsIgnoreCase("Chat Accepted")){
            Intent intent = new Intent("notification_received");
            intent.putExtra("chat_order_id", chatOrderId);
            intent.putExtra("chatStatus",title);

            LocalBroadcastManager.getInstance(MyFirebaseInstanceIDService.this).sendBroadcast(intent);
        } else if (title.equalsIgnoreCase("Chat Rejected")){
            // Restart the app from the splash screen
            Intent intent = new Intent(MyFirebaseInstanceIDService.this, SplashScreen.class);
            // The restart happens only if the resolved activity belongs to the package
            // com.belvidor.
            if (intent.resolveActivity(getPackageManager()).getPackageName().equals(BuildConfig.APPLICATION_ID)) {
                // setFlags replaces every flag, so after the second call only NEW_TASK | CLEAR_TOP
                // remain and addFlags adds CLEAR_TASK, giving NEW_TASK | CLEAR_TASK | CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which is set
                // above.
                startActivity(intent);
            }
        } else if (title.equalsIgnoreCase("chat ended")){
            Intent intent = new Intent("notification_received");
            intent.putExtra("chat_order_id", chatOrderId);
            intent.putExtra("chatStatus",title);

            LocalBroadcastManager.getInstance(MyFirebaseInstanceIDService.this).sendBroadcast(intent);
        }
        // Skipped while the chat screen is flagged open; otherwise it runs even for titles that
        // already broadcast or restarted the app.
        if(!sharedPref.getIsChatScreenOpened()) {

            // A fixed id makes each new notification replace the previous one instead of stacking.
            final int NOTIFY_ID = 0; // ID of notification
            String id = "Astro_User"; // default_channel_id

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent;
            PendingIntent pendingIntent;
            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            intent = new Intent(this, SplashScreen.class);
            intent.putExtra("fromNotification",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras each time.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(this, id);

            // On Android O and later the channel's importance, sound and vibration take over from
            // the builder's priority, sound and vibration; ++numMessages makes the first shown
            // count 1, then 2, 3.
            builder.setContentTitle(title)                           // required
                    .setSmallIcon(R.mipmap.ic_launcher_round)   // required
                    .setContentText(body) // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setSound(soundUri)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setNumber(++numMessages);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel's name is the current title; recreating an existing channel id only
                // updates its name and description, so the sound, lights and vibration below keep
                // whatever the first creation set.
                NotificationChannel notificationChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_DEFAULT);
                // Tags the channel's sound as alarm usage with sonification content.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                notificationChannel.setDescription(CHANNEL_DESC);
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationChannel.setSound(soundUri, attributes);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(NOTIFY_ID, builder.build());
        }
    }


    /**
     * Drops at most one trailing comma: "a,b," becomes "a,b", "a,b,," becomes "a,b,", and null or
     * empty input comes back unchanged.
     */
    public String  removeLastChar(String str){
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;

    }
}
