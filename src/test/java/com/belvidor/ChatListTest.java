/*
 * Drives the chat list that home menu item 2 opens against BackendStub: rows, bell, photo zoom,
 * filter orders, search, refresh, the chat button's checks and a late failing search. It also
 * holds the static helpers that CallListTest and the other tests import. openList builds
 * MainActivity and waits for four names. row, names and texts read the bound RecyclerView rows,
 * snackbar walks the window for the snackbar text, refresh fires the SwipeRefreshLayout listener,
 * and record returns the stub's live JSON record that tests edit between requests. The tall
 * w360dp-h2400dp screen keeps all four rows laid out, which names and row rely on.
 */
package com.belvidor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12 (astrologers for chat) with the filter parsing, wait-time text and minimum-minutes rules. */
@Config(qualifiers = "w360dp-h2400dp")
public class ChatListTest extends BackendTestBase {

    @Test
    public void listsSearchesFiltersRefreshesAndRings() throws Exception {
        signIn();
        MainActivity home = openList(2, R.id.rv_astroForChat);
        // The order the list arrives in, before any filter is picked.
        assertEquals("Acharya Dev,Meera Joshi,Pandit Ravi,Kavya Rao", names(home, R.id.rv_astroForChat));
        View meera = row(home, R.id.rv_astroForChat, 1), ravi = row(home, R.id.rv_astroForChat, 2);
        // A current price of ₹30 against an old price of ₹40 gives the 25% shown, since (40 - 30)
        // / 40 = 0.25.
        assertEquals("₹30 / ₹40 / 25% Off / 4.50 / 1 Reviews / Chat", texts(meera, R.id.tv_astroCurrentPrice,
                R.id.tv_astroOldPrice, R.id.tv_astroPriceFlat, R.id.tvReviewAvr, R.id.iv_astroReview, R.id.tv_chatWithAstro));
        assertEquals("Busy / 2:5 min", texts(ravi, R.id.tv_chatWithAstro, R.id.tvWaitTime));
        // Row 0's astrologer is free, so no bell is offered; only busy rows show it.
        assertEquals(View.GONE, row(home, R.id.rv_astroForChat, 0).findViewById(R.id.ivBell).getVisibility());
        assertEquals("Currently Offline", texts(row(home, R.id.rv_astroForChat, 3), R.id.tvChatMsg));

        ravi.findViewById(R.id.ivBell).performClick();
        waitFor("the bell's answer", () -> "You will get an SMS when Pandit Ravi is available".equals(snackbar(home)));
        // The bell request stored by the stub carries wait_time_max 125, the same seconds the row
        // shows as 2:5.
        assertEquals("125", backend.data().getAsJsonArray("notify_requests").get(0).getAsJsonObject().get("wait_time_max").getAsString());

        meera.findViewById(R.id.iv_astroImg).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // Waits until Picasso has put its own drawable in the zoom view, meaning the image load
        // finished and was set.
        waitFor("the zoomed photo", () -> ((ImageView) zoom.findViewById(R.id.ivZoomImage)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        zoom.findViewById(R.id.ivCancel).performClick();

        // "Group:Order" entries: Price:High to Low orders by chat price, Experience:Low to High by experience
        home.findViewById(R.id.ivFilter).performClick();
        // Price order by chat price: Meera's ₹30 comes first and Acharya Dev's ₹20 after Ravi.
        pickFilter(home, 2);
        waitFor("the price order", () -> names(home, R.id.rv_astroForChat).equals("Meera Joshi,Pandit Ravi,Acharya Dev,Kavya Rao"));
        // Picking an entry closes the filter card.
        assertEquals(View.GONE, home.findViewById(R.id.cardView).getVisibility());
        pickFilter(home, 1);
        // Entry 1 sorts by experience, lowest first.
        waitFor("the experience order", () -> names(home, R.id.rv_astroForChat).equals("Kavya Rao,Meera Joshi,Acharya Dev,Pandit Ravi"));

        home.findViewById(R.id.iv_search).performClick();
        ((EditText) home.findViewById(R.id.et_chatMsg)).setText("ravi");
        // Each setText changes the query; the list is replaced with the matches.
        waitFor("the search", () -> names(home, R.id.rv_astroForChat).equals("Pandit Ravi"));
        ((EditText) home.findViewById(R.id.et_chatMsg)).setText("nobody");
        // A query with no match keeps no rows and reports through a snackbar.
        waitFor("the empty search", () -> "Sorry! No astrologer found".equals(snackbar(home)));
        ((EditText) home.findViewById(R.id.et_chatMsg)).setText("");

        // wait time of an hour or more shows whole hours
        record(backend, "astrologers", "13").addProperty("user_max_remain_time", "3725");
        refresh(home);
        // The names check waits until the list is full again after the search field was cleared.
        // Then 3725 s, which is 1 h 2 min 5 s, shows as the whole hours only: "1 hrs".
        waitFor("the refreshed wait time", () -> names(home, R.id.rv_astroForChat).contains(",")
                && "1 hrs".equals(texts(row(home, R.id.rv_astroForChat, 2), R.id.tvWaitTime)));

        // With the stub stopped, the refresh request fails and the generic failure text is shown.
        backend.stop();
        refresh(home);
        waitFor("the failure message", () -> "Sorry! Something went wrong".equals(snackbar(home)));
    }

    @Test
    public void chatButtonChecksSignInBalanceAndBusyThenOpensTheChat() throws Exception {
        MainActivity home = openList(2, R.id.rv_astroForChat);
        // Not signed in yet, so the tap starts SignInScreen instead of checking the balance.
        row(home, R.id.rv_astroForChat, 0).findViewById(R.id.tv_chatWithAstro).performClick();
        assertEquals(SignInScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // at ₹20 a minute, ₹99.99 buys 299 s: under the 5 minutes; ₹100 buys exactly 300 s
        signIn();
        record(backend, "users", "1").addProperty("_wallet", 99.99);
        row(home, R.id.rv_astroForChat, 0).findViewById(R.id.tv_chatWithAstro).performClick();
        // On the chat list the balance refusal is a snackbar.
        waitFor("the balance refusal", () -> "Sorry! You should have minimum 5 minutes balance".equals(snackbar(home)));

        record(backend, "users", "1").addProperty("_wallet", 100);
        // Marks astrologer 11 as busy in the stub only. The row still says Chat, so the tap
        // reaches the busy check, which answers and reloads the list.
        record(backend, "astrologers", "11").addProperty("chat_status", "1");
        row(home, R.id.rv_astroForChat, 0).findViewById(R.id.tv_chatWithAstro).performClick();
        waitFor("the busy answer", () -> "Astro is busy".equals(snackbar(home)));
        waitFor("the reloaded row", () -> "Busy".equals(texts(row(home, R.id.rv_astroForChat, 0), R.id.tv_chatWithAstro)));

        record(backend, "astrologers", "11").addProperty("chat_status", "0");
        refresh(home);
        // Refreshes after freeing astrologer 11 so the row shows Chat again before the tap.
        waitFor("the free row", () -> "Chat".equals(texts(row(home, R.id.rv_astroForChat, 0), R.id.tv_chatWithAstro)));
        row(home, R.id.rv_astroForChat, 0).findViewById(R.id.tv_chatWithAstro).performClick();
        waitFor("the chat screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(P2PChatDetailJava.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the astrologer's id, name and chat price as string extras.
        assertEquals("11 Acharya Dev 20", chat.getStringExtra("oppositPersonId") + " " + chat.getStringExtra("astroName")
                + " " + chat.getStringExtra("astroPrice"));

        // the price changed while the chat screen was open: its return redraws the list
        record(backend, "astrologers", "11").addProperty("chat_per_mnt_amount", "22");
        // Returns from the chat screen with RESULT_OK; the list then fetches again and shows the
        // edited ₹22.
        shadowOf(home).receiveResult(chat, Activity.RESULT_OK, null);
        waitFor("the new price", () -> "₹22".equals(texts(row(home, R.id.rv_astroForChat, 0), R.id.tv_astroCurrentPrice)));
    }

    @Test
    public void aSearchThatFailsAfterTheListIsLeftShowsNothing() {
        // The only check here is that nothing throws: a failed search reply arrives after its list
        // has been left.
        MainActivity home = openList(2, R.id.rv_astroForChat);
        home.findViewById(R.id.iv_search).performClick();
        // Slows the stub's replies so the search reply arrives after the list is gone.
        backend.slowDown(500);
        backend.refuseNext("fetch_astrolodger_for_chat", 200); // a reply that holds no list fails as a broken one does
        ((EditText) home.findViewById(R.id.et_chatMsg)).setText("meera");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search goes out a second after typing
        home.onBackPressed();
        // Runs the back navigation's fragment removal now, so the list is detached before the
        // reply arrives.
        home.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1500;
        // Used as a timed pump: the condition turns true only after 1.5 s, while the main looper
        // keeps idling, so the late reply's callback runs within the test.
        waitFor("the failed search", () -> System.currentTimeMillis() > end);
    }

    // ---- helpers shared with CallListTest and AstrologyProfileTest ----

    /** MainActivity with the home menu item at menuPosition tapped, once the list it opens holds the four astrologers. */
    static MainActivity openList(int menuPosition, int listId) {
        // setup() takes the activity through create, start and resume, which starts the home
        // menu's loading.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rv_homeMenus);
        // The menu item has no view holder until its row is bound, so clicking before that would
        // throw.
        waitFor("the home menu", () -> menu.findViewHolderForAdapterPosition(menuPosition) != null);
        menu.findViewHolderForAdapterPosition(menuPosition).itemView.performClick();
        // Both checks are needed: the list view appears with the fragment, and its rows only after
        // the fetch.
        waitFor("the astrologers", () -> home.findViewById(listId) != null && names(home, listId).split(",").length == 4);
        return home;
    }

    static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // findViewHolderForAdapterPosition is null until that position is laid out, so it is
        // polled first.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String names(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(i > 0 ? "," : "").append(texts(list.getChildAt(i), R.id.tv_astroName));
        return s.toString();
    }

    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Each id must name a TextView inside root; the texts are joined with " / ".
        for (int id : ids) s.append(s.length() > 0 ? " / " : "").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    /** Text of the newest snackbar in the activity's window, or null. */
    static String snackbar(Activity a) {
        // One-element array, so the recursive find can hand back its result.
        String[] text = {null};
        find(a.getWindow().getDecorView(), text);
        return text[0];
    }

    private static void find(View v, String[] text) {
        // Overwrites on every match, so the last snackbar_text met in depth-first order is
        // returned.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) text[0] = ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text);
    }

    /** Pulls the open list down, as a swipe does. */
    static void refresh(MainActivity a) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // it is read reflectively. onRefresh is then called as a finished swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The fragment in drawer_layout must be the open list, since swipe_refresh is looked up in
        // its view.
        View list = a.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).requireView();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    /** Opens the filter card and taps its entry at position. */
    static void pickFilter(Activity a, int position) {
        a.findViewById(R.id.llFilter).performClick();
        // Entries are rows of rvFilter, so row waits for the entry to be laid out before the
        // click.
        row(a, R.id.rvFilter, position).performClick();
    }

    /** The stand-in's live record of that table with that id (users, astrologers). */
    static JsonObject record(BackendStub backend, String table, String id) {
        // Linear scan with ids compared as strings. The object returned belongs to the stub's
        // data, so edits to it show in later replies.
        for (JsonElement e : backend.data().getAsJsonArray(table))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        // A missing record fails the test, naming the table and id.
        throw new AssertionError(table + " " + id);
    }
}
