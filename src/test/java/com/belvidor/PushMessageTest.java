/*
 * Feeds data messages to the messaging service and checks where each goes, depending on the title
 * and SharedPref's chat-screen-open flag. push sends title, subtitle and chat order id 5001, then
 * idles the main looper so work posted there runs before the assertions. With the chat screen
 * open, the three chat titles go out as local "notification_received" broadcasts, a wallet title
 * does not, "Chat Rejected" restarts SplashScreen in a cleared task, and no notification is
 * posted. With the chat screen closed, a notification appears that opens SplashScreen, and
 * onNewToken saves the new token.
 */
package com.belvidor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvidor.Notifications.MyFirebaseInstanceIDService;
import com.belvidor.Utils.SharedPref;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends BackendTestBase {

    private MyFirebaseInstanceIDService service;

    @Before
    public void startService() {
        service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
    }

    private void push(String title, String subtitle) {
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", title).addData("subtitle", subtitle)
                .addData("chat_order_id", "5001").build());
        // Idles the main looper so the service's posted work has run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void titlesRouteToTheChatScreenOrRestartTheApp() {
        // Marks the chat screen as open, which sends chat titles to the broadcast instead of a
        // notification.
        new SharedPref(context()).setIsChatScreenOpened(true);
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("notification_received"));

        String[] chatTitles = {"Chat Accepted", "Got a new message", "Chat Ended"};
        for (String title : chatTitles) push(title, "from the astrologer");
        // A title outside the chat set is not broadcast, so the count stays at three.
        push("Wallet credited", "100");
        assertEquals(3, received.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(chatTitles[i], received.get(i).getStringExtra("chatStatus"));
            assertEquals("5001", received.get(i).getStringExtra("chat_order_id"));
        }

        // A rejection is not broadcast either; it restarts the app from SplashScreen instead.
        push("Chat Rejected", "Astrologer is busy");
        assertEquals(3, received.size());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // Only the three task flags are masked and checked; any other flags on the intent are
        // ignored.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, restart.getFlags() & flags);
        // The chat screen is open: no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notifiesWhileTheChatScreenIsClosedAndStoresANewToken() {
        new SharedPref(context()).setIsChatScreenOpened(false);
        push("Got a new message", "Your chart is ready");
        Notification shown = notifications().get(0);
        assertEquals("Got a new message", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's pending intent opens SplashScreen and marks the start with
        // fromNotification.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        service.onNewToken("token-2");
        // The token is saved in the private "MyShared" preferences under regId.
        assertEquals("token-2", context().getSharedPreferences("MyShared", Context.MODE_PRIVATE).getString("regId", null));
    }
}
