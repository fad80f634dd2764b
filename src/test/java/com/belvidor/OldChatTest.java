/*
 * Drives the transcript screen for order 5001 against the test backend, opened three ways: from
 * the history list, straight into the drawer container, and across a screen rotation while
 * loading. Rows are found with the helpers shared with HistoryTest, which take an adapter position
 * and the text a field in that row should show, so each check also fixes where that message sits
 * in the list. The attachment test taps three received attachments in turn and reads
 * ShadowDialog's latest dialog after each tap, closing the image and document dialogs before the
 * next tap. The five messages run from the user's sent form at position 0 to an audio file at
 * position 4.
 */
package com.belvidor;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Fragments.OldChatFragment;
import com.belvidor.Utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.belvidor.HistoryTest.row;
import static com.belvidor.HistoryTest.text;
import static com.belvidor.HistoryTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: OldChatFragment's transcript and its attachments, each opened by its type. */
public class OldChatTest extends BackendTestBase {

    @Test
    public void aChatRowInTheHistoryOpensItsTranscript() {
        // openHistory comes from HistoryTest; tapping its first row, whose order id reads #5001,
        // opens that order's transcript in the same activity.
        AppCompatActivity home = HistoryTest.openHistory();
        row(home, R.id.rv_chatOrCall, 0, R.id.tv_historyOrderId, "#5001").performClick();
        // Position 0 is the user's own message, matched by its sent time; the sent layout shows
        // and the received layout is hidden.
        View sent = row(home, R.id.rvChat, 0, R.id.tv_sentTm, "2024-05-10 18:00:05");
        assertEquals("Chat", text(home.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(sent, R.id.ll_sentMsg));
        assertEquals(View.GONE, visibility(sent, R.id.ll_recieveMsg));
        // The sent message is a multi-line form, so only its opening name and date-of-birth lines
        // are checked.
        assertTrue(text(sent, R.id.tv_sentMsg).startsWith("Name: Test User\nDOB: 01-01-1990"));
        // Position 1 is a plain text reply: neither the sent layout nor the received image is
        // visible.
        View received = row(home, R.id.rvChat, 1, R.id.tv_recievedMsg, "Thank you. Your chart shows a good year for work.");
        assertEquals(View.GONE, visibility(received, R.id.ll_sentMsg));
        assertEquals(View.GONE, visibility(received, R.id.ivReceived));
        // Position 4 is a received attachment, so the image view takes the place of the text view.
        View file = row(home, R.id.rvChat, 4, R.id.tv_recievedTm, "2024-05-10 18:02:30");
        assertEquals(View.VISIBLE, visibility(file, R.id.ivReceived));
        assertEquals(View.GONE, visibility(file, R.id.tv_recievedMsg));
        // Five messages in all, at positions 0 to 4; positions 2 and 3 are the attachments used in
        // the last test.
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.rvChat)).getAdapter().getItemCount());
    }

    @Test
    public void aTranscriptReplyAfterTheScreenTurnedIsLeftAlone() {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Slows backend replies by 1000 so the transcript request is still in flight when the
        // activity is recreated below.
        backend.slowDown(1000);
        // The fragment is opened as the app opens its fragments, into the drawer_layout container,
        // with order id 5001 and an empty second argument.
        new Utilities().enterNextReplaceFragment(R.id.drawer_layout, OldChatFragment.newInstance("5001", ""),
                home.get().getSupportFragmentManager());
        // Runs the transaction now so the fragment is attached and its request started before the
        // recreate.
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.recreate(); // the phone turns while the transcript loads
        // Waits until no progress indicator shows, meaning every delayed reply has arrived; the
        // test passes only if the reply reaching the destroyed instance raises no exception and
        // the recreated screen still lists position 0.
        waitFor("every reply", () -> !ChatScreenTest.progressShowing());
        row(home.get(), R.id.rvChat, 0, R.id.tv_sentTm, "2024-05-10 18:00:05");
    }

    @Test
    public void anImageOpensZoomableAndDocumentsAndAudioInTheWebDialog() {
        signIn();
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Utilities().enterNextReplaceFragment(R.id.drawer_layout, OldChatFragment.newInstance("5001", ""),
                home.getSupportFragmentManager());
        // Attachments are served under /json/docupload/ with names that begin with the order id,
        // as in 5001_report.pdf.
        String files = backend.baseUrl() + "/json/docupload/";

        // Position 2 is an image: its dialog has the zoom view and no web view.
        row(home, R.id.rvChat, 2, R.id.tv_recievedTm, "2024-05-10 18:01:30").findViewById(R.id.ivReceived).performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertNotNull(image.findViewById(R.id.ivZoomImage));
        assertNull(image.findViewById(R.id.wvAstroDoc));
        // Closes the image dialog before the next attachment is tapped.
        image.findViewById(R.id.ivCancel).performClick();

        // Position 3 is a PDF. It loads in the web view through the Google Docs viewer, with the
        // full file URL percent-encoded as the url parameter and embedded=true appended.
        row(home, R.id.rvChat, 3, R.id.tv_recievedTm, "2024-05-10 18:02:00").findViewById(R.id.ivReceived).performClick();
        Dialog document = ShadowDialog.getLatestDialog();
        assertTrue(document.isShowing());
        assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(files + "5001_report.pdf") + "&embedded=true",
                shadowOf((WebView) document.findViewById(R.id.wvAstroDoc)).getLastLoadedUrl());
        // The progress bar is still visible because no page-finished callback has run in the test.
        assertEquals(View.VISIBLE, document.findViewById(R.id.pbAstroProfile).getVisibility());
        document.findViewById(R.id.ivCancel).performClick();
        assertFalse(document.isShowing());

        // Position 4 is an mp3, which the same web dialog loads directly, with no viewer wrapper.
        row(home, R.id.rvChat, 4, R.id.tv_recievedTm, "2024-05-10 18:02:30").findViewById(R.id.ivReceived).performClick();
        Dialog audio = ShadowDialog.getLatestDialog();
        assertTrue(audio.isShowing());
        assertEquals(files + "5001_mantra.mp3", shadowOf((WebView) audio.findViewById(R.id.wvAstroDoc)).getLastLoadedUrl());
    }
}
