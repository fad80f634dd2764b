/*
 * Drives P2PChatDetailJava, opened straight from a built intent, against BackendStub from the
 * start form to the chat's end. The astrologer's side is played by backend.astro(...): its
 * answer's "push" data is handed to MyFirebaseInstanceIDService as a RemoteMessage, as a push
 * would arrive. Each screen opened through open(...) is kept in OPENED, and closeChats destroys
 * them after every test, so that no screen's receiver takes a later push. The other helpers fill
 * the form through the picker dialogs, find the waiting dialog, wait for FragmentThankYou in
 * container, and search view trees by class or by shown text.
 */
package com.belvidor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Fragments.FragmentThankYou;
import com.belvidor.Notifications.MyFirebaseInstanceIDService;
import com.belvidor.api.AllApiResponse;
import com.belvidor.api.HttpModule;
import com.belvidor.api.interfaces.ApiService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belvidor.ChatListTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15 (the chat screen) with its start-form checks and the end-of-chat rule; issue 8's chat end to end. */
@Config(qualifiers = "w360dp-h2400dp")
public class ChatScreenTest extends BackendTestBase {

    @Test
    public void chatRunsFromBirthDetailsToThankYouAndChargesTheWallet() throws Exception {
        // Review minutes of 1: the chat below runs past a minute of stub time, so it ends on the
        // thank-you screen.
        signIn().setReviewMnt(1);
        P2PChatDetailJava chat = open("11", "Acharya Dev", "20");
        // User 1 has ₹500; at ₹20 a minute that is 25 minutes, shown as minutes:seconds without
        // zero padding.
        assertEquals("Available Balance: ₹500.0 Max Chat Duration: 25:0 min",
                texts(chat.getWindow().getDecorView(), R.id.tvAvailBalance, R.id.tvMaxChatDuration));
        String id = fillFormAndStart(chat);
        Dialog waiting = waitingDialog();
        // The wait starts at one minute. Either 1 : 0 or 0 : 5x is accepted, since seconds may
        // pass before the first poll.
        waitFor("the countdown from the settings' minute", () ->
                ((TextView) waiting.findViewById(R.id.tv_countDownTimer)).getText().toString().matches("1 : 0|0 : 5\\d"));

        push(backend.astro("accept", "chat_order_id", id));
        // The first message repeats the form as fillForm and pickBirth set it: the date and time
        // in the picker's formats, and the city and gender.
        waitFor("the birth details", () -> shows(chat, "Name: Test User\nDOB: 15-01-1990\nTOB: 10:30 AM\nBirth City: Pune\nGendor: Male"));
        assertFalse(waiting.isShowing()); // accepted: the wait is over, answered or not
        assertEquals(View.GONE, chat.findViewById(R.id.etName).getVisibility());
        // The chat timer starts near the 25-minute limit; 24 is allowed too, as a tick may already
        // have passed.
        assertTrue(texts(chat.getWindow().getDecorView(), R.id.tv_chat_timer).matches("2[45] : \\d+"));

        ((EditText) chat.findViewById(R.id.et_chatMsg)).setText("Will I change jobs?");
        chat.findViewById(R.id.fl_sendMsg).performClick();
        waitFor("the sent message", () -> shows(chat, "Will I change jobs?"));
        push(backend.astro("message", "chat_order_id", id, "text", "Yes, next spring."));
        waitFor("the astrologer's message", () -> shows(chat, "Yes, next spring."));

        // With the permissions granted, the attachment tap goes straight to the content picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA);
        chat.findViewById(R.id.flAttchment).performClick();
        // Lets the click's queued work start the picker activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(context().getCacheDir(), "photo.png");
        // A real 1200x1600 image file, so the screen has actual pixels to read when it handles the
        // pick.
        ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView list = chat.findViewById(R.id.rv_recievedChat);
        // Four items: the birth details, the sent question, the reply and the uploaded image.
        waitFor("the uploaded image", () -> list.getAdapter().getItemCount() == 4);
        JsonArray messages = backend.data().getAsJsonArray("messages");
        JsonObject upload = messages.get(messages.size() - 1).getAsJsonObject();
        // The stub stored the upload under a .jpg name though a PNG was picked, and marked it as
        // sent by the user.
        assertTrue(upload.get("msg_upload").getAsString().endsWith(".jpg") && upload.get("message_by").getAsString().equals("user"));

        // Moves the stub's clock 70 s. The ₹40 taken from ₹500 is two minutes at ₹20, so those 70
        // s are charged as two minutes.
        backend.astro("advance", "seconds", "70");
        chat.findViewById(R.id.tv_endChat).performClick();
        View thanks = thankYou(chat);
        assertEquals("Order Id - " + id, texts(thanks, R.id.tvOrderId));
        assertEquals(460, record(backend, "users", "1").get("_wallet").getAsDouble(), 0);
        // Idles past the 25-minute limit, so any chat timer still running would have fired; no
        // progress dialog may be showing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26)); // the chat timer stopped with the chat
        assertFalse(progressShowing());
        // Reads the history through the app's own Retrofit client, which points at the stub
        // through the BASE_URL set in the test base.
        ApiService api = HttpModule.getAppClient().create(ApiService.class);
        AllApiResponse.ChatOrderHistoryRes.ChatOrderHistoryItem order =
                api.getAllChatOrderHistory("fetch_chat_history", "1").execute().body().data.get(0);
        // Element 0 of the history is this order, completed with ₹40 deducted.
        assertEquals(id + " completed 40", order.getChat_order_id() + " " + order.getChat_status() + " " + order.getAmount_deduct());
    }

    @Test
    public void startFormChecksEachFieldThenTheBusyStatusAndTheBalance() {
        signIn();
        backend.data().getAsJsonObject("settings").addProperty("wait_time", "soon"); // no number: the default wait stays
        // Astrologer 13 is the one the lists show as busy, so a complete form still ends in the
        // busy refusal.
        P2PChatDetailJava chat = open("13", "Pandit Ravi", "25");
        View start = chat.findViewById(R.id.tv_startChat);
        // Each tap reports only the first missing field, in the order name, birth date, birth
        // time, city and gender; the test fills them one at a time.
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Please enter name");
        ((EditText) chat.findViewById(R.id.etName)).setText("Test User");
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Please select birth date");
        pickBirth(chat, R.id.tvBob);
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Please select birth time");
        pickBirth(chat, R.id.tvTob);
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Please enter place of city");
        ((EditText) chat.findViewById(R.id.etCity)).setText("Pune");
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Please select gendor");
        chat.findViewById(R.id.rbFemale).performClick();
        start.performClick();
        ScreenText.waitForSnackbar(chat, "Astrologer is busy. Please try after some time again.");

        // the stand-in refuses the start (status "0"): user 3 has ₹10, under 5 minutes at ₹20
        signIn().setUserId("3");
        P2PChatDetailJava low = open("11", "Acharya Dev", "20");
        // fillForm leaves nothing missing, so the start request is sent and refused by the stub.
        fillForm(low);
        low.findViewById(R.id.tv_startChat).performClick();
        ScreenText.waitForSnackbar(low, "Sorry !Insufficient balance, you need at least 5 minutes balance");
        // chat_orders holds exactly one entry after both refusals.
        assertEquals(1, backend.data().getAsJsonArray("chat_orders").size());
    }

    @Test
    public void waitingCountdownRunningOutRejectsTheOrder() {
        signIn();
        P2PChatDetailJava chat = open("11", "Acharya Dev", "20");
        String id = fillFormAndStart(chat);
        // The waiting dialog must be showing before the clock jumps, or the jump would run ahead
        // of it.
        waitingDialog();
        // 61 s passes the one-minute wait the countdown started from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("home", () -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        JsonObject order = record(backend, "chat_orders", id);
        // The runout is saved on the order as a rejection by the user, with that reason.
        assertEquals("rejected user waiting time finished", order.get("chat_status").getAsString() + " "
                + order.get("rejected_by").getAsString() + " " + order.get("reason_by").getAsString());
    }

    @Test
    public void endOfChatShowsThankYouAtTheReviewMinutesAndHomeBelow() {
        signIn().setReviewMnt(1);
        // the chat timer (₹140 buys 7 minutes at ₹20) runs out; the stand-in's clock has moved a minute
        record(backend, "users", "1").addProperty("_wallet", 140);
        P2PChatDetailJava timed = open("11", "Acharya Dev", "20");
        String id = acceptedChat(timed);
        // A minute of stub time, so this chat reaches the one-minute review mark.
        backend.astro("advance", "seconds", "60");
        // 421 s is one second past the 7 minutes (420 s) that ₹140 buys, so the chat timer runs
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(421));
        assertEquals("Order Id - " + id, texts(thankYou(timed), R.id.tvOrderId));
        assertEquals("completed user", record(backend, "chat_orders", id).get("chat_status").getAsString() + " "
                + record(backend, "chat_orders", id).get("chat_end_by").getAsString());
        closeOpened(); // its receiver would take the next chat's pushes too

        // the astrologer ends the chat under a minute: home, not the thank-you screen
        P2PChatDetailJava shortChat = open("11", "Acharya Dev", "20");
        String second = acceptedChat(shortChat);
        // The end push comes with no stub time passed, so this chat lasts under the review minute.
        push(backend.astro("end", "chat_order_id", second));
        waitFor("home", () -> shadowOf(shortChat).peekNextStartedActivity() != null);
        Intent home = shadowOf(shortChat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so false means the home intent set "orders" to
        // false.
        assertFalse(home.getBooleanExtra("orders", true));
        // No fragment in container means the thank-you screen was not shown.
        assertTrue(shortChat.isFinishing() && shortChat.getSupportFragmentManager().findFragmentById(R.id.container) == null);
    }

    /** Ends the chat screens a test opened: their receivers would otherwise take the next test's pushes. */
    @After
    public void closeChats() {
        closeOpened();
    }

    static void closeOpened() {
        // Pause, stop and destroy, in lifecycle order, for each controller. Clearing the list
        // leaves the static OPENED empty for the next test.
        for (ActivityController<P2PChatDetailJava> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    // ---- helpers ----

    private static final List<ActivityController<P2PChatDetailJava>> OPENED = new ArrayList<>();

    static P2PChatDetailJava open(String astroId, String name, String price) {
        Bundle extras = new Bundle();
        // Empty order id: the start reply fills chatOrderID in, which fillFormAndStart waits for.
        extras.putString("chatOrderID", "");
        extras.putString("oppositPersonId", astroId);
        extras.putString("oppositPersonImg", "astro" + astroId + ".png");
        extras.putString("astroName", name);
        extras.putString("astroPrice", price);
        extras.putString("status", "");
        ActivityController<P2PChatDetailJava> chat = Robolectric.buildActivity(P2PChatDetailJava.class,
                new Intent(context(), P2PChatDetailJava.class).putExtras(extras)).setup();
        // Recorded so that closeChats destroys it after the test.
        OPENED.add(chat);
        // Both checks together: the balance line filled and no progress dialog showing mean the
        // screen's first requests have been answered.
        waitFor("the chat screen's replies", () -> texts(chat.get().getWindow().getDecorView(), R.id.tvAvailBalance,
                R.id.tvMaxChatDuration).matches("Available.* Max.*") && !progressShowing());
        return chat.get();
    }

    private static void fillForm(P2PChatDetailJava chat) {
        ((EditText) chat.findViewById(R.id.etName)).setText("Test User");
        pickBirth(chat, R.id.tvBob);
        pickBirth(chat, R.id.tvTob);
        ((EditText) chat.findViewById(R.id.etCity)).setText("Pune");
        // Male, so the birth details shown later read Gendor: Male.
        chat.findViewById(R.id.rbMale).performClick();
    }

    /** Fills the form, taps Start Chat and returns the new order's id. */
    private static String fillFormAndStart(P2PChatDetailJava chat) {
        fillForm(chat);
        chat.findViewById(R.id.tv_startChat).performClick();
        // Polls the activity's chatOrderID field, which is empty until the start reply sets it.
        waitFor("the chat order", () -> !chat.chatOrderID.isEmpty());
        return chat.chatOrderID;
    }

    /** A started chat the astrologer accepted and answered (which closes the waiting dialog). */
    private String acceptedChat(P2PChatDetailJava chat) {
        String id = fillFormAndStart(chat);
        push(backend.astro("accept", "chat_order_id", id));
        push(backend.astro("message", "chat_order_id", id, "text", "Hello"));
        // Waits for the reply and for the waiting dialog to close, since the javadoc ties the
        // close to the answer.
        waitFor("the answer", () -> shows(chat, "Hello") && !waitingDialog().isShowing());
        return id;
    }

    /** Picks 15 January 1990 or 10:30 in the picker dialog the field opens. */
    private static void pickBirth(P2PChatDetailJava chat, int field) {
        chat.findViewById(field).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View root = picker.getWindow().getDecorView();
        // DatePicker months count from 0, so 0 is January.
        if (field == R.id.tvBob) find(root, DatePicker.class).updateDate(1990, 0, 15);
        else {
            find(root, TimePicker.class).setHour(10);
            find(root, TimePicker.class).setMinute(30);
        }
        // Confirms the dialog and idles, so the field shows the pick before the asserts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date is formatted dd-MM-yyyy and the time in 12-hour form with AM/PM.
        assertEquals(field == R.id.tvBob ? "15-01-1990" : "10:30 AM", ((TextView) chat.findViewById(field)).getText().toString());
        assertFalse(picker.isShowing());
    }

    /** Hands the push the astrologer's action produced to the messaging service, as Firebase would. */
    private static void push(JsonObject answer) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        for (Map.Entry<String, com.google.gson.JsonElement> e : answer.getAsJsonObject("push").entrySet())
            message.addData(e.getKey(), e.getValue().getAsString());
        // Builds and creates a new service for each push and hands it the message directly.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(message.build());
    }

    private static Dialog waitingDialog() {
        Dialog[] found = {null};
        waitFor("the waiting dialog", () -> {
            // Scans every dialog shown so far; the last one holding tv_countDownTimer wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_countDownTimer) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static View thankYou(P2PChatDetailJava chat) {
        // Checks the fragment, its created view and the progress dialog, because the view can
        // exist before the order's details have loaded.
        waitFor("the thank-you screen", () -> chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentThankYou
                && chat.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null && !progressShowing());
        return chat.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static boolean progressShowing() {
        // A dialog counts as progress when it is showing and its view tree holds a ProgressBar.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && find(d.getWindow().getDecorView(), ProgressBar.class) != null) return true;
        return false;
    }

    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Joins with single spaces, unlike ChatListTest.texts; each id must name a TextView.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, checking v itself first; the first match wins and null means none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Whether a shown view of the activity has this text. */
    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, even when its children are marked
        // visible.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The whole text must match exactly; a partial match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
