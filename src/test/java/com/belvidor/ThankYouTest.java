/*
 * Opens the thank-you fragment inside a chat screen or the home screen, the way those screens do
 * after a chat or call ends, and drives it through the backend. It covers the scratch card dialog
 * and its bonus, the review form's checks and the stored review, and the Orders and Home buttons.
 * open() replaces the container's fragment and waits until the new one is shown, scratchCard()
 * finds the shown dialog, scratch() sends strokes across it, and assertHome() checks the hand-over
 * to MainActivity. The third test refuses single requests to see their status texts, then slows
 * the backend so replies arrive after their screens have closed.
 */
package com.belvidor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentManager;

import com.belvidor.Fragments.FragmentThankYou;
import com.belvidor.Utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.belvidor.ChatListTest.record;
import static com.belvidor.ChatScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16 (the thank-you screen): chat and call variants, scratch card, review checks, Orders and Home. */
public class ThankYouTest extends BackendTestBase {

    @Test
    public void chatThankYouScratchesOnceTakesAReviewAndOpensOrders() {
        signIn();
        P2PChatDetailJava chat = ChatScreenTest.open("11", "Acharya Dev", "20");
        // as the chat screen opens it after the end call of seeded order 5001 (3 minutes, ₹60)
        View thanks = open(chat, R.id.container, "Acharya Dev@#@#5001@#@#2024-05-10 18:00:00@#@#2024-05-10 18:03:00");
        Dialog card = scratchCard();
        // Message, name, order id and time are read together; 18:00:00 to 18:03:00 shows as 3:0
        // min.
        assertEquals("Test User just had a successful Chat with Astrologer - Acharya Dev Order Id - 5001 Time Consumed - 3:0 min",
                texts(thanks, R.id.tvMsg, R.id.tvName, R.id.tvOrderId, R.id.tvTime));
        // Backend.scratch makes the offer from the order's cost times the settings' scratch
        // percent, rounded and at least 1, so the ₹60 order offers ₹6.
        assertEquals("₹6", texts(card.getWindow().getDecorView(), R.id.tvScratchAmt));

        View cover = card.findViewById(R.id.scratchCard);
        // Two of the ten rows are enough to claim the bonus, yet the OK button stays hidden until
        // every row has been scratched.
        scratch(cover, 0, 2);
        waitFor("the bonus", () -> texts(thanks, R.id.tvScratch).equals("₹6 has been added successsfully in your wallet"));
        assertEquals(View.GONE, card.findViewById(R.id.tvBtnOk).getVisibility());
        scratch(cover, 2, 10);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tvBtnOk).getVisibility());
        card.findViewById(R.id.tvBtnOk).performClick();
        assertTrue(!card.isShowing());
        // The bonus is credited once, because Backend.scratch stores scratch_card_bonus and
        // refuses any later claim.
        assertEquals(506, // ₹500 and the bonus once
                record(backend, "users", "1").get("_wallet").getAsDouble(), 0);

        View submit = thanks.findViewById(R.id.tvSubmit);
        // The screen checks the text before the rating, the reverse of Backend.addReview's order,
        // so these two messages come from the screen itself.
        submit.performClick();
        ScreenText.waitForSnackbar(chat, "Please write review");
        ((EditText) thanks.findViewById(R.id.etWriteReview)).setText("Clear and kind");
        submit.performClick();
        ScreenText.waitForSnackbar(chat, "Please provide rating");
        ((RatingBar) thanks.findViewById(R.id.rbWriteReviews)).setRating(4);
        submit.performClick();
        waitFor("the review", () -> texts(thanks, R.id.tvWriteReviews).equals("Your review submitted successfully"));
        // Backend stores the rating through money(), so 4 is kept as "4", without decimals.
        assertEquals("4 Clear and kind", record(backend, "chat_orders", "5001").get("review_rate").getAsString() + " "
                + record(backend, "chat_orders", "5001").get("review_msg").getAsString());

        // Orders asks MainActivity to open with the orders extra true; Home, in the next test,
        // asks with false.
        thanks.findViewById(R.id.btnOrders).performClick();
        assertHome(chat, true);
    }

    @Test
    public void callThankYouReadsTheCallOrderAndGoesHome() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // as the call list opens it with the call id once the call has ended
        open(home, R.id.drawer_layout, "CALL0");
        // CALL0 matches no call, so fetch_call_order_id fails and its message is shown.
        ScreenText.waitForSnackbar(home, "Call not found");
        View thanks = open(home, R.id.drawer_layout, "CALL6001");
        Dialog card = scratchCard();
        assertEquals("Test User you just had a successful Call with Acharya Dev Time Consumed -2:0 min",
                texts(thanks, R.id.tvMsg, R.id.tvName, R.id.tvTime));
        // The call lasted 2:0 min, and its bonus follows the same rule, taken from the call's
        // astro_totalcost.
        assertEquals("₹5", texts(card.getWindow().getDecorView(), R.id.tvScratchAmt));

        ((EditText) thanks.findViewById(R.id.etWriteReview)).setText("Good call");
        ((RatingBar) thanks.findViewById(R.id.rbWriteReviews)).setRating(5);
        thanks.findViewById(R.id.tvSubmit).performClick();
        waitFor("the review", () -> texts(thanks, R.id.tvWriteReviews).equals("Your review submitted successfully"));
        // The call's review is stored on the seeded call record, which is found by order id when
        // review_type is call.
        assertEquals("5", backend.data().getAsJsonArray("calls").get(0).getAsJsonObject().get("review_rate").getAsString());

        thanks.findViewById(R.id.btnHome).performClick();
        assertHome(home, false);
    }

    @Test
    public void refusedRepliesShowTheirStatusAndTheReviewWaitsForTheCallsOrder() {
        signIn();
        P2PChatDetailJava chat = ChatScreenTest.open("11", "Acharya Dev", "20");
        View thanks = open(chat, R.id.container, "Acharya Dev@#@#5001@#@#2024-05-10 18:00:00@#@#2024-05-10 18:03:00");
        backend.refuseNext("scratch_card_bonus", 500);
        // The bonus claim is refused with 500, so its status text appears instead of the wallet
        // message.
        scratch(scratchCard().findViewById(R.id.scratchCard), 0, 2);
        ScreenText.waitForSnackbar(chat, "Internal Server Error");
        backend.refuseNext("add_review", 503);
        ((EditText) thanks.findViewById(R.id.etWriteReview)).setText("Clear and kind");
        ((RatingBar) thanks.findViewById(R.id.rbWriteReviews)).setRating(4);
        thanks.findViewById(R.id.tvSubmit).performClick();
        ScreenText.waitForSnackbar(chat, "Service Unavailable");
        // A refused review leaves the submit button visible for another try.
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.tvSubmit).getVisibility());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        backend.refuseNext("fetch_call_order_id", 502);
        View call = open(home, R.id.drawer_layout, "CALL6001");
        ScreenText.waitForSnackbar(home, "Bad Gateway");
        ((EditText) call.findViewById(R.id.etWriteReview)).setText("Good call");
        ((RatingBar) call.findViewById(R.id.rbWriteReviews)).setRating(5);
        // With the call's order refused, submitting gives the screen's generic message rather than
        // a backend status.
        call.findViewById(R.id.tvSubmit).performClick();
        ScreenText.waitForSnackbar(home, "Sorry! Something went wrong");

        // Home is tapped before the call's order comes, and the chat screen closes before its scratch
        // card comes: both come to closed screens
        backend.slowDown(500);
        open(home, R.id.drawer_layout, "CALL6001").findViewById(R.id.btnHome).performClick();
        controller.pause().stop().destroy();
        open(chat, R.id.container, "Acharya Dev@#@#5001@#@#2024-05-10 18:00:00@#@#2024-05-10 18:03:00");
        ChatScreenTest.closeOpened();
        // Waits well past the 500 ms delay so that the late replies land while the test still
        // runs; any crash they cause fails the test.
        long end = System.currentTimeMillis() + 1500;
        waitFor("the late replies", () -> System.currentTimeMillis() > end);
    }

    @After
    public void closeChats() {
        // Closes the chat screens that ChatScreenTest.open left open, even when a test stops
        // midway.
        ChatScreenTest.closeOpened();
    }

    private static View open(androidx.fragment.app.FragmentActivity activity, int container, String astroNameTime) {
        FragmentManager fm = activity.getSupportFragmentManager();
        new Utilities().enterNextReplaceFragment(container, FragmentThankYou.newInstance(astroNameTime), fm);
        // The argument check matters when the container already holds a thank-you fragment, as
        // with CALL0 and then CALL6001: without it the old fragment's view would be returned.
        waitFor("the thank-you screen", () -> fm.findFragmentById(container) instanceof FragmentThankYou
                && fm.findFragmentById(container).getView() != null
                && astroNameTime.equals(fm.findFragmentById(container).requireArguments().getString("astroNameTime")));
        return fm.findFragmentById(container).getView();
    }

    private static Dialog scratchCard() {
        Dialog[] found = {null};
        // Polls until a showing dialog holds the scratch view; the one-slot array lets the lambda
        // hand that dialog out.
        waitFor("the scratch card", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.scratchCard) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Strokes across the card's rows fromRow (inclusive) to toRow (exclusive) of ten, each a touch down, a move and up. */
    private static void scratch(View card, int fromRow, int toRow) {
        long t = SystemClock.uptimeMillis();
        for (int row = fromRow; row < toRow; row++) {
            // Each stroke runs along the middle of its row; on a 500 px tall card, row 0 lies at y
            // 25 and row 9 at y 475.
            float y = (row + 0.5f) * card.getHeight() / 10;
            // All events share the one timestamp t, and x runs from 1 to width - 1 so each stroke
            // stays inside the card.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth() - 1, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth() - 1, y, 0));
        }
    }

    private static void assertHome(Activity from, boolean orders) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(orders, next.getBooleanExtra("orders", !orders));
        assertTrue(from.isFinishing());
    }
}
