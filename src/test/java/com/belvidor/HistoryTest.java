/*
 * Tests the chat/call history screen: its two tabs, a turn of the phone mid-load, the review
 * popup's checks and the scratch card. Static helpers here, such as openHistory, row, text,
 * visibility and waitForSnackbar, are package-visible for other tests. row polls through waitFor
 * until the RecyclerView has bound the wanted text at a position. The backend's JSON data is then
 * read back with order() to confirm what the screen sent to the server.
 */
package com.belvidor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: ChatCallHistory's two tabs, its review popup and its scratch card. */
public class HistoryTest extends BackendTestBase {

    /** Home opened with "orders", as the thank-you screen's Orders button opens it: it shows the history. */
    static AppCompatActivity openHistory() {
        // Signing in before the build means the activity already sees a stored user when it asks
        // for the history.
        signIn();
        Intent orders = new Intent(context(), MainActivity.class).putExtra("orders", true);
        // setup() runs the activity through create, start, resume and visible before get() returns
        // it.
        return Robolectric.buildActivity(MainActivity.class, orders).setup().get();
    }

    /** The list's row at position, once its view exists and shows the text wanted in textId. */
    static View row(Activity activity, int listId, int position, int textId, String text) {
        // The condition returns false until the adapter holds more than position items. An empty
        // or short list just keeps the wait going.
        waitFor("row " + position + " showing " + text, () -> {
            RecyclerView list = activity.findViewById(listId);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return false;
            // A view holder exists only for rows laid out on screen. Scrolling first lets
            // findViewHolderForAdapterPosition find rows below the fold instead of returning null.
            list.scrollToPosition(position);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Matching the text, not just finding a holder, waits until the row is bound with the
            // expected data.
            return holder != null && text.equals(text(holder.itemView, textId));
        });
        // The list is looked up again after the wait, and the holder found there is the one the
        // last successful poll saw.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Unlike HomeScreenTest.text, this fails with an exception when the id is absent rather than
     * returning null.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** Waits for a snackbar with this text anywhere under root. */
    static void waitForSnackbar(View root, String text) {
        // A fresh list is built on every poll, so texts from earlier polls never pile up.
        waitFor("snackbar \"" + text + "\"", () -> snackbarTexts(root, new ArrayList<>()).contains(text));
    }

    /**
     * Depth-first walk of the whole view tree. It collects the text of every snackbar view found,
     * so several snackbars shown at once are all seen.
     */
    private static List<String> snackbarTexts(View view, List<String> out) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) snackbarTexts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void historyRepliesAfterTheScreenTurnedAreLeftAlone() {
        signIn();
        // The backend's replies are delayed so that they arrive after the activity below has been
        // recreated.
        backend.slowDown(1000);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("orders", true)).setup();
        home.recreate(); // the phone turns while the history loads
        // The wait ends only once no progress indicator is showing, meaning the slowed replies
        // have all come back.
        waitFor("every reply", () -> !ChatScreenTest.progressShowing());
        // home.get() now returns the recreated instance. Its list must still fill with the first
        // chat order.
        row(home.get(), R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#5001");
    }

    /**
     * Linear search of one backend array by a string key. An unknown id fails the test with that
     * id as the message.
     */
    private JsonObject order(String array, String key, String id) {
        for (com.google.gson.JsonElement e : backend.data().getAsJsonArray(array))
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        throw new AssertionError(id);
    }

    @Test
    public void listsChatsThenCallsWithReviewButtonAndScratchCard() {
        AppCompatActivity home = openHistory();
        assertEquals("Chat/Call History", text(home.getWindow().getDecorView(), R.id.tv_title));
        View chat = row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#5001");
        assertEquals("Acharya Dev", text(chat, R.id.tv_chatCallAstro));
        assertEquals("3:00 min", text(chat, R.id.tv_chatCallDuration));
        assertEquals("60", text(chat, R.id.tv_totalDetuction));
        assertEquals("completed", text(chat, R.id.tv_historyStatus));
        assertEquals(View.VISIBLE, visibility(chat, R.id.btnSubReview));
        assertEquals(View.VISIBLE, visibility(chat, R.id.ivScratch));
        assertEquals(View.GONE, visibility(chat, R.id.ivWon));

        // The Call tab reloads the same list with call orders instead of chat orders.
        home.findViewById(R.id.tv_call).performClick();
        View call = row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#6001");
        assertEquals("2:00 min", text(call, R.id.tv_chatCallDuration));
        // The deduction follows from rate and duration: 25 per minute times 2 minutes gives 50.
        assertEquals("25", text(call, R.id.tv_chatCallRate));
        assertEquals("50", text(call, R.id.tv_totalDetuction));
        assertEquals(View.VISIBLE, visibility(call, R.id.btnSubReview));
        assertEquals(View.VISIBLE, visibility(call, R.id.ivScratch));
    }

    @Test
    public void reviewPopupWantsTextThenARatingThenSavesTheCallReview() {
        AppCompatActivity home = openHistory();
        // The chat tab is loaded first, and only then does the test switch to calls.
        row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#5001");
        home.findViewById(R.id.tv_call).performClick();
        View call = row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#6001");
        call.findViewById(R.id.btnSubReview).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        View root = home.getWindow().getDecorView();

        // OK with no text is rejected first. The review text is checked before the rating.
        review.findViewById(R.id.tvBtnOk).performClick();
        waitForSnackbar(root, "Please write review");
        ((EditText) review.findViewById(R.id.etWriteReview)).setText("Clear and kind");
        review.findViewById(R.id.tvBtnOk).performClick();
        waitForSnackbar(root, "Please provide rating");
        assertTrue(review.isShowing());
        // Nothing is saved while validation fails, so the call's review_rate on the backend is
        // still empty.
        assertEquals("", order("calls", "order_id", "6001").get("review_rate").getAsString());

        ((RatingBar) review.findViewById(R.id.rbWriteReviews)).setRating(4);
        // With both text and a rating of 4, OK closes the popup at once. The row then shows the
        // review and the stars in place of the button.
        review.findViewById(R.id.tvBtnOk).performClick();
        assertFalse(review.isShowing());
        View reviewed = row(home, R.id.rv_chatOrCall, 0, R.id.tvReview, "Clear and kind");
        assertEquals(View.VISIBLE, visibility(reviewed, R.id.rating_reviewPopUp));
        assertEquals(4f, ((RatingBar) reviewed.findViewById(R.id.rating_reviewPopUp)).getRating(), 0f);
        assertEquals(View.GONE, visibility(reviewed, R.id.btnSubReview));
        assertEquals("4", order("calls", "order_id", "6001").get("review_rate").getAsString());
    }

    @Test
    public void scratchingTheCardClaimsTheCashbackAndTheRowThenShowsIt() {
        AppCompatActivity home = openHistory();
        View chat = row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#5001");
        chat.findViewById(R.id.ivScratch).performClick();
        // The card dialog may appear only after a reply, so the wait checks both that a dialog
        // exists and that it holds the scratch view.
        waitFor("the scratch card", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scratchCard) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("₹6", text(card.getWindow().getDecorView(), R.id.tvScratchAmt));
        View tvBtnOk = card.findViewById(R.id.tvBtnOk);
        // The OK button stays hidden until the card has been scratched.
        assertEquals(View.GONE, tvBtnOk.getVisibility());

        View layout = card.findViewById(R.id.scratchCard);
        // Touches are only meaningful once the card has a size, so the sweep waits for a non-zero
        // width.
        waitFor("the card laid out", () -> layout.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        int w = layout.getWidth(), h = layout.getHeight();
        // The swipe starts at the top-left corner (1, 1).
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int r = 0; r < 10; r++) {
            // Ten horizontal passes at the centre of each tenth of the height. For a height of 200
            // the passes fall at y = 10, 30, ... 190.
            float y = h * (r + 0.5f) / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, y, 0));
            // Each pass runs from x = 1 to w - 1, so together they cover almost the whole card.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w - 1, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w - 1, h - 1, 0));
        waitForSnackbar(home.getWindow().getDecorView(), "₹6 has been added successsfully in your wallet");
        assertEquals(View.VISIBLE, tvBtnOk.getVisibility());
        assertEquals("6", order("chat_orders", "chat_order_id", "5001").get("scratch_card_bonus").getAsString());
        // The wallet rises by the 6 won: 500 before, plus 6, gives 506.
        assertEquals(506, order("users", "id", "1").get("_wallet").getAsDouble(), 0);

        tvBtnOk.performClick();
        assertFalse(card.isShowing());
        // The row text spans two lines, joined by a newline, once the card is claimed.
        View won = row(home, R.id.rv_chatOrCall, 0, R.id.tvScatchAmt, "You have won\ncashback ₹6");
        assertEquals(View.VISIBLE, visibility(won, R.id.ivWon));
        assertEquals(View.GONE, visibility(won, R.id.ivScratch));
    }
}
