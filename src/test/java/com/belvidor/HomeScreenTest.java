/*
 * Tests the home screen's data on open: the menu, the banner slider, the balance, the alerts and
 * the settings stored in SharedPref. It also covers the blocked-user sign-out, the menu rows, and
 * the busy-chat and busy-call branches. Its static helpers, home, text, snackbar, dialogWith and
 * shown, are also used by DrawerTest. Most checks poll through waitFor, because the screen fills
 * from backend replies after setup returns. Busy states are made by copying a fixture order in the
 * backend data with a new id and a live status before the screen opens.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Fragments.AboutUs;
import com.belvidor.Fragments.AstrologersLstForCall;
import com.belvidor.Fragments.AstrologersLstForChat;
import com.belvidor.Fragments.SupportFrag;
import com.belvidor.Utils.SharedPref;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (home screen), the home menu bound through setUp, and BusyStatusCallback's branches. */
@Config(qualifiers = "w360dp-h640dp")
public class HomeScreenTest extends BackendTestBase {

    /**
     * A null intent means a plain launch of MainActivity with no extras.
     */
    static MainActivity home(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent == null
                ? new Intent(context(), MainActivity.class) : intent).setup().get();
    }

    /**
     * Returns null when the id is not in the tree, so it can be polled inside waitFor before a
     * view exists.
     */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * findViewById returns the first match only, so with several snackbars this reads just one of
     * them.
     */
    static String snackbar(View root) {
        return text(root, com.google.android.material.R.id.snackbar_text);
    }

    /**
     * Returns the first shown dialog that is still showing and has this text under this id, or
     * null. text.equals also copes with text() returning null.
     */
    static Dialog dialogWith(int id, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text.equals(text(d.getWindow().getDecorView(), id))) return d;
        }
        return null;
    }

    /**
     * Committed fragment transactions are applied first, so the lookup sees the fragment a click
     * has just placed in drawer_layout.
     */
    static Fragment shown(MainActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    /**
     * The row must already be laid out. A missing holder throws a NullPointerException here.
     */
    private void clickRow(MainActivity home, int position) {
        RecyclerView rv = home.findViewById(R.id.rv_homeMenus);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homeShowsMenuBannersBalanceAndAlertsAndStoresTheSettings() {
        // Settings from the server are stored converted: wait_time 45 seconds becomes 45_000 ms,
        // sec_time_chat 600 becomes 600 / 60 = 10 minutes, and sec_time_call 420 becomes 7.
        JsonObject settings = backend.data().getAsJsonObject("settings");
        settings.addProperty("wait_time", "45");
        settings.addProperty("sec_time_chat", "600");
        settings.addProperty("sec_time_call", "420");
        settings.addProperty("review_min_mnt", "3");
        // A version value set here is expected to raise the update dialog checked in the wait
        // below.
        backend.data().addProperty("version", "11");
        SharedPref pref = signIn();
        MainActivity home = home(new Intent(context(), MainActivity.class).putExtra("fromLogin", true));
        ViewGroup slider = home.findViewById(R.id.slider);
        // All the async results are awaited in one condition: the balance, both banners, the
        // stored review minutes and both dialogs.
        waitFor("the home screen's data", () -> "\u20B9 500.0".equals(text(home.getWindow().getDecorView(),
                R.id.tv_headerTotalBalance)) && slider.getChildCount() == 2 && pref.getReviewMnt() == 3
                && dialogWith(R.id.tvAppointmentReq, "Welcome to Belvidor") != null
                && dialogWith(R.id.tvMsg, "A new version is available, please update the app") != null);

        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        RecyclerView rv = home.findViewById(R.id.rv_homeMenus);
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("Belvidor about", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_catText));
        assertEquals("Call with Astrologer", text(rv.findViewHolderForAdapterPosition(3).itemView, R.id.tv_catText));
        assertEquals(View.VISIBLE, home.findViewById(R.id.flTotalBal).getVisibility());
        assertEquals(45_000L, (long) pref.getWaitTimeForCancelRequest());
        assertEquals(10, pref.getMinimumTimeForChatInMinute());
        assertEquals(7, pref.getMinimumTimeForCallInMinute());
        assertEquals(18, home.getGst());
        // No chat order is live, so the busy-chat card stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.cardVw_Chat).getVisibility());

        // Pull to refresh reads the balance and the banners again.
        backend.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("_wallet", 750);
        backend.data().getAsJsonArray("banners").add(backend.data().getAsJsonArray("banners").get(0).deepCopy());
        home.onRefresh();
        waitFor("the new balance and banners", () -> "\u20B9 750.0".equals(text(home.getWindow().getDecorView(),
                R.id.tv_headerTotalBalance)) && slider.getChildCount() == 3);
    }

    @Test
    public void refusedOrUnreadableSettingsLeaveTheStoredOnes() {
        // The next settings request gets a 500 reply, and the screen shows the server's error
        // text.
        backend.refuseNext("setting", 500);
        MainActivity home = home(null);
        waitFor("the message", () -> "Internal Server Error".equals(snackbar(home.getWindow().getDecorView())));

        JsonObject settings = backend.data().getAsJsonObject("settings");
        // An unreadable wait_time next to a valid sec_time_chat: each value is expected to be
        // stored on its own.
        settings.addProperty("wait_time", "soon");
        settings.addProperty("sec_time_chat", "600");
        SharedPref pref = new SharedPref(context());
        // The stored wait time is noted so it can be checked unchanged after the bad value
        // arrives.
        long waitTime = pref.getWaitTimeForCancelRequest();
        home(null);
        // The chat minutes update to 600 / 60 = 10, while the unreadable wait time leaves the
        // noted value in place.
        waitFor("the minutes that are a number", () -> pref.getMinimumTimeForChatInMinute() == 10);
        assertEquals(waitTime, (long) pref.getWaitTimeForCancelRequest());
    }

    @Test
    public void blockedUserIsSignedOutAndSentToTheSplash() {
        // As the test name states, user 2 is a blocked user. The screen signs them out, clears the
        // email and moves to SplashScreen.
        signIn().setUserId("2");
        MainActivity home = home(null);
        waitFor("the sign-out", () -> new SharedPref(context()).getUserId().isEmpty());
        assertEquals(SplashScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", new SharedPref(context()).getEmail());
    }

    @Test
    public void noBannersShowTheServersMessage() {
        // Index 1 is removed before index 0, so the second removal still finds its item.
        backend.data().getAsJsonArray("banners").remove(1);
        backend.data().getAsJsonArray("banners").remove(0);
        MainActivity home = home(null);
        waitFor("the message", () -> "No banner found".equals(snackbar(home.getWindow().getDecorView())));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.slider)).getChildCount());
    }

    @Test
    public void menuRowsOpenTheirScreensWhenTheUserIsFree() {
        signIn();
        MainActivity home = home(null);
        // Rows 0 and 1 swap fragments at once. Rows 2 and 3 wait on a server check first, so they
        // are polled.
        clickRow(home, 0);
        assertTrue(shown(home) instanceof AboutUs);
        clickRow(home, 1);
        assertTrue(shown(home) instanceof SupportFrag);
        clickRow(home, 2);
        waitFor("the chat list", () -> shown(home) instanceof AstrologersLstForChat);
        clickRow(home, 3);
        waitFor("the call list", () -> shown(home) instanceof AstrologersLstForCall);

        // No answer from the server: a message, and no list opens.
        backend.stop();
        clickRow(home, 2);
        waitFor("the message", () -> "Something went wrong".equals(snackbar(home.getWindow().getDecorView())));
        assertTrue(shown(home) instanceof AstrologersLstForCall);
    }

    @Test
    public void busyChatShowsItsCardAndResumes() {
        // A copy of the first chat order with a new id and an accepted status makes the user busy
        // in a chat.
        JsonObject order = backend.data().getAsJsonArray("chat_orders").get(0).getAsJsonObject().deepCopy();
        order.addProperty("chat_order_id", "5002");
        order.addProperty("chat_status", "accepted");
        backend.data().getAsJsonArray("chat_orders").add(order);
        signIn();
        MainActivity home = home(null);
        View card = home.findViewById(R.id.cardVw_Chat);
        waitFor("the busy card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("Busy", text(card, R.id.tv_chatStatus));
        assertEquals("Acharya Dev", text(card, R.id.tv_userNameForChat));
        assertEquals("5002", text(card, R.id.tv_orderIdForChat));
        assertEquals("11", text(card, R.id.tv_astroIdForChat));
        // An ordinary launch shows the busy card but starts nothing by itself.
        assertNull(shadowOf(home).getNextStartedActivity());

        card.performClick();
        assertChat(shadowOf(home).getNextStartedActivity());
        // While busy in a chat, the chat row resumes that chat and the call row is refused with a
        // dialog.
        clickRow(home, 2);
        // peek waits without consuming the intent, so the following get still returns it for
        // assertChat.
        waitFor("the chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertChat(shadowOf(home).getNextStartedActivity());
        clickRow(home, 3);
        waitFor("the refusal", () -> dialogWith(R.id.tvMsg,
                "You are already busy in Chat with Astrolodger Acharya Dev") != null);

        // Opened from a notification, the busy chat opens at once.
        MainActivity fromPush = home(new Intent(context(), MainActivity.class).putExtra("fromNotification", true));
        waitFor("the chat", () -> shadowOf(fromPush).peekNextStartedActivity() != null);
        assertChat(shadowOf(fromPush).getNextStartedActivity());
    }

    private static void assertChat(Intent chat) {
        assertEquals(P2PChatDetailJava.class.getName(), chat.getComponent().getClassName());
        assertEquals("5002", chat.getStringExtra("chatOrderID"));
        assertEquals("11", chat.getStringExtra("oppositPersonId"));
        assertEquals("accepted", chat.getStringExtra("status"));
    }

    @Test
    public void busyCallRefusesChatAndCall() {
        // A copy of the first call with an answered state makes the user busy in a call.
        JsonObject call = backend.data().getAsJsonArray("calls").get(0).getAsJsonObject().deepCopy();
        call.addProperty("order_id", "6002");
        call.addProperty("_state", "answered");
        backend.data().getAsJsonArray("calls").add(call);
        signIn();
        MainActivity home = home(null);
        // Two banners mean the home data has loaded before the rows are clicked.
        waitFor("the banners", () -> ((ViewGroup) home.findViewById(R.id.slider)).getChildCount() == 2);
        clickRow(home, 2);
        waitFor("the chat refusal", () -> dialogWith(R.id.tvMsg,
                "You are already busy in Call with Astrolodger Acharya Dev") != null);
        assertFalse(home.getDialog().isShowing());
        // Dismissing the first refusal means the next wait can only match a dialog shown for the
        // call row, since dialogWith skips dialogs that are not showing.
        dialogWith(R.id.tvMsg, "You are already busy in Call with Astrolodger Acharya Dev").dismiss();
        clickRow(home, 3);
        waitFor("the call refusal", () -> dialogWith(R.id.tvMsg,
                "You are already busy in Call with Astrolodger Acharya Dev") != null);
        assertEquals(View.GONE, home.findViewById(R.id.cardVw_Chat).getVisibility());
        assertNull(shown(home));
        // Both rows were refused: no fragment is shown and no activity was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
