/*
 * Drives the call list that home menu item 3 opens against BackendStub, asserting what the rows
 * show and how taps on them answer. Each test opens the list through ChatListTest.openList and
 * then edits the stub's live records through record(...), so the next fetch or click sees the new
 * values. It then polls with waitFor until the screen shows the result. The view helpers (row,
 * texts, names, snackbar, refresh, pickFilter) are ChatListTest's, so texts here joins several
 * views with " / ".
 */
package com.belvidor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Fragments.AstrologyProfile;
import com.belvidor.Fragments.FragmentThankYou;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static com.belvidor.ChatListTest.names;
import static com.belvidor.ChatListTest.openList;
import static com.belvidor.ChatListTest.pickFilter;
import static com.belvidor.ChatListTest.record;
import static com.belvidor.ChatListTest.refresh;
import static com.belvidor.ChatListTest.row;
import static com.belvidor.ChatListTest.snackbar;
import static com.belvidor.ChatListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13 (astrologers for call): the list, the minimum-minutes rule, a completed call and a missed call. */
@Config(qualifiers = "w360dp-h2400dp")
public class CallListTest extends BackendTestBase {
    @Test
    public void listsWithPricesRatingsAndSkillsSearchesFiltersAndOpensRowActions() {
        signIn();
        MainActivity home = openList(3, R.id.rv_astroForCall);
        // The skills are a RecyclerView nested in row 0; its first three children hold the skill
        // names, read one at a time and joined here.
        RecyclerView skills = row(home, R.id.rv_astroForCall, 0).findViewById(R.id.rv_astroSkills);
        assertEquals("Vedic / Numerology / Kundli", texts(skills.getChildAt(0), R.id.tv_skillName) + " / "
                + texts(skills.getChildAt(1), R.id.tv_skillName) + " / " + texts(skills.getChildAt(2), R.id.tv_skillName));
        // Six views of row 1 in one string: an old price of ₹50 and a current price of ₹40 give
        // the 20% shown, since (50 - 40) / 50 = 0.2.
        assertEquals("₹40 / ₹50 / 20% Off / 4.50 / 1 Reviews / Call", texts(row(home, R.id.rv_astroForCall, 1), R.id.tv_astroCurrentPrice,
                R.id.tv_astroOldPrice, R.id.tv_astroPriceFlat, R.id.tvReviewAvr, R.id.iv_astroReview, R.id.iv_callWithAstro));
        View ravi = row(home, R.id.rv_astroForCall, 2);
        // Row 2 is Pandit Ravi, shown busy. The wait text 2:5 is the 125 seconds that ChatListTest
        // finds sent with the bell request: 2 minutes and 5 seconds, with no zero padding.
        assertEquals("₹30 / Busy / 2:5 min", texts(ravi, R.id.tv_astroCurrentPrice, R.id.iv_callWithAstro, R.id.tvWaitTime));

        ravi.findViewById(R.id.ivBell).performClick();
        // The bell's reply comes back asynchronously, so the test polls for the snackbar rather
        // than reading it right after the click.
        waitFor("the bell's answer", () -> "You will get an SMS when Pandit Ravi is available".equals(snackbar(home)));
        ravi.findViewById(R.id.iv_astroImg).performClick();
        // The photo tap opens a dialog holding ivZoomImage; getLatestDialog returns the newest
        // dialog shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ivZoomImage) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // the call price orders the list, not the chat price (Ravi's call costs most, his chat does not)
        record(backend, "astrologers", "13").addProperty("per_min_charge_amount", "60");
        // Opens the filter icon; pickFilter then opens the filter card and taps entry 2, the
        // Price:High to Low order in ChatListTest.
        home.findViewById(R.id.ivFilter).performClick();
        pickFilter(home, 2);
        // After the edit, Ravi's call price of ₹60 beats Meera's ₹40 and Acharya Dev's ₹25, so
        // Ravi moves from third place to first.
        waitFor("the price order", () -> names(home, R.id.rv_astroForCall).equals("Pandit Ravi,Meera Joshi,Acharya Dev,Kavya Rao"));
        // The call list searches through its own field, et_chatMsgC, not the chat list's
        // et_chatMsg.
        home.findViewById(R.id.iv_search).performClick();
        ((EditText) home.findViewById(R.id.et_chatMsgC)).setText("meera");
        // The lower-case query "meera" matches "Meera Joshi", so the search ignores case.
        waitFor("the search", () -> names(home, R.id.rv_astroForCall).equals("Meera Joshi"));

        row(home, R.id.rv_astroForCall, 0).findViewById(R.id.ll_astroItemForChat).performClick();
        // Both the fragment type and the filled name are checked, because the profile fragment can
        // be attached before its fetch fills tv_profileName.
        waitFor("the profile", () -> home.getSupportFragmentManager().findFragmentById(R.id.fl_astroLstForChat) instanceof AstrologyProfile
                && "Meera Joshi".equals(texts(home.findViewById(R.id.ll_astroProfile), R.id.tv_profileName)));
    }

    @Test
    public void anOfflineRowThatComesBackBusyLosesTheOfflineNote() throws Exception {
        // No signIn here: the test only reads rows and refreshes.
        MainActivity home = openList(3, R.id.rv_astroForCall);
        assertEquals("Currently Offline", texts(row(home, R.id.rv_astroForCall, 3), R.id.tvChatMsg));
        // Astrologer 14 is the record behind row 3. Both flags are set so that the next fetch
        // draws that row as busy instead of offline.
        record(backend, "astrologers", "14").addProperty("astro_call_active", "1");
        record(backend, "astrologers", "14").addProperty("call_status", "1");
        // refresh calls the swipe listener directly, so the list is fetched again and the row
        // rebound.
        refresh(home);
        waitFor("the busy row", () -> "Busy".equals(texts(row(home, R.id.rv_astroForCall, 3), R.id.iv_callWithAstro)));
        TextView button = row(home, R.id.rv_astroForCall, 3).findViewById(R.id.iv_callWithAstro);
        // The rebound row must hide the offline note and recolour the button. A view left over
        // from the offline binding would still show the note.
        assertEquals(View.GONE, row(home, R.id.rv_astroForCall, 3).findViewById(R.id.tvChatMsg).getVisibility());
        assertEquals(ContextCompat.getColor(home, R.color.white), button.getCurrentTextColor());
    }

    @Test
    public void callNeedsTheMinimumMinutesThenRunsToTheThankYouScreen() {
        signIn();
        // Wallet of ₹124.99 is set before the list opens.
        record(backend, "users", "1").addProperty("_wallet", 124.99); // at ₹25 a minute: 299 s, under the 5 minutes
        record(backend, "astrologers", "11").addProperty("_answer_reads", "1");
        MainActivity home = openList(3, R.id.rv_astroForCall);
        // Row 0 is Acharya Dev, id 11, at ₹25 a minute.
        row(home, R.id.rv_astroForCall, 0).findViewById(R.id.iv_callWithAstro).performClick();
        // On the call list the refusal comes as a dialog with tvMsg, not as a snackbar as on the
        // chat list.
        waitFor("the balance refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null && "Sorry! You should have minimum 5 minutes balance"
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        record(backend, "users", "1").addProperty("_wallet", 125); // exactly 300 s: the countdown starts at 5:00
        // Both status views belong to the activity, so they are looked up once, before the call
        // starts.
        TextView live = home.findViewById(R.id.tvLiveStatus), count = home.findViewById(R.id.tvCountTimer);
        row(home, R.id.rv_astroForCall, 0).findViewById(R.id.iv_callWithAstro).performClick();
        waitFor("ringing", () -> "Call ringing".equals(live.getText().toString()));
        // Ringing and answered are polled separately, so both states must appear in that order.
        waitFor("answered", () -> "Call answered".equals(live.getText().toString()));
        record(backend, "astrologers", "11").addProperty("call_status", "1");
        // 4:59 is one second into the 5:00 countdown set by the ₹125 balance.
        waitFor("the countdown", () -> "4:59".equals(count.getText().toString()));
        // A Supplier, because the fragment in drawer_layout is replaced when the call ends.
        Supplier<Fragment> shown = () -> home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
        waitFor("the thank-you screen", () -> shown.get() instanceof FragmentThankYou && "Acharya Dev".equals(texts(shown.get().requireView(), R.id.tvName)));
        assertEquals("Time Consumed -2:30 min", texts(shown.get().requireView(), R.id.tvTime));
        // The call's end reached the backend: astrologer 11's call_status, set to "1" above, is
        // back to "0".
        assertEquals("0", record(backend, "astrologers", "11").get("call_status").getAsString());
    }

    @Test
    public void missedCallShowsTheCountAndTheRetryCountdown() {
        signIn();
        // Row 1 is the astrologer whose calls the stub leaves unanswered in this test.
        MainActivity home = openList(3, R.id.rv_astroForCall);
        TextView failed = home.findViewById(R.id.tvFailedCount), again = home.findViewById(R.id.tvTryAgain);
        row(home, R.id.rv_astroForCall, 1).findViewById(R.id.iv_callWithAstro).performClick();
        waitFor("the missed call", () -> "Missed Count(1)".equals(failed.getText().toString()));
        assertEquals("Call missed by astrologer, Please try again", texts(home.findViewById(R.id.fl_astroLstForChat), R.id.tvLiveStatus));
        // Either 30 or 29 is accepted, since waitFor's 20 ms idle steps follow real time and the
        // retry countdown may already have ticked once.
        assertTrue(again.getText().toString().matches("Please Call Again\\((30|29)\\)"));
        assertFalse(again.isEnabled());

        // Moves the main looper's clock 30 seconds in one step, so the retry countdown runs out
        // without real waiting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("Please Call Again", again.getText().toString());
        assertTrue(again.isEnabled());
        // The re-enabled button places the call again, which is missed again and raises the count
        // to 2.
        again.performClick();
        waitFor("the second miss", () -> "Missed Count(2)".equals(failed.getText().toString()));
    }
}
