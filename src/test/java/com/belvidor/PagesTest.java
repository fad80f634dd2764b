/*
 * Starts MainActivity before each test and reaches three pages: About Us from the drawer menu, and
 * support and the blog from home-menu tiles at adapter positions 1 and 4. openFromHomeMenu waits
 * until the list has bound a holder at that position before clicking it. The support test checks
 * the dial and mail intents, then blanks the backend's contact fields and reopens the page to get
 * the "none available" messages. The blog test calls the WebView client's page-finished callback
 * by hand, because the test WebView loads nothing.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.belvidor.ScreenText.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends BackendTestBase {

    private MainActivity home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openFromHomeMenu(int position) {
        RecyclerView menu = home.findViewById(R.id.rv_homeMenus);
        // findViewHolderForAdapterPosition returns null until the list has laid out that position,
        // so the click waits for it.
        waitFor("the home menu", () -> menu.findViewHolderForAdapterPosition(position) != null);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutUsShowsThePageText() {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_aboutUs, 0);
        // The expected text is the long_desc of the first entry in the backend's pages array.
        String about = backend.data().getAsJsonArray("pages").get(0).getAsJsonObject().get("long_desc").getAsString();
        waitFor("the about text", () -> home.findViewById(R.id.tvAboutUs) != null && text(R.id.tvAboutUs).equals(about));
    }

    private void openSupport() {
        openFromHomeMenu(1);
        // Also waits until no dialog is showing, so the latest dialog after the call tap below is
        // the call confirmation.
        waitFor("the support contact", () -> home.findViewById(R.id.ll_call) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void supportCallsAndMailsTheContactOrSaysThereIsNone() {
        openSupport();
        home.findViewById(R.id.ll_call).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The message is trimmed before comparing, so surrounding whitespace in it is ignored.
        assertEquals("Do you want to Call now?", ((TextView) call.findViewById(R.id.tvMsg)).getText().toString().trim());
        call.findViewById(R.id.btnYes).performClick();
        // Answering Yes fires ACTION_DIAL with the backend's support number; ACTION_DIAL opens the
        // dialer and places no call.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500000", dial.getDataString());
        home.findViewById(R.id.ll_email).performClick();
        // The mail intent is wrapped in a chooser, so the mailto target is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());

        // The support contact is blanked in the backend data, and support is left and reopened so
        // the page fetches it again.
        JsonObject support = backend.data().getAsJsonObject("support");
        support.addProperty("support_email", "");
        support.addProperty("support_number", "");
        home.findViewById(R.id.img_back).performClick();
        openSupport();
        home.findViewById(R.id.ll_call).performClick();
        waitForSnackbar(home, "No Support Contact Available");
        home.findViewById(R.id.ll_email).performClick();
        waitForSnackbar(home, "No Support Email Available");
    }

    @Test
    public void blogLoadsItsPageInTheWebView() {
        openFromHomeMenu(4);
        waitFor("the blog", () -> home.findViewById(R.id.webView) != null);
        WebView web = home.findViewById(R.id.webView);
        // The page URL is fixed, and the progress bar stays visible until onPageFinished is called
        // by hand on the next lines.
        assertEquals("https://app.example/blog/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbWebView).getVisibility());
        web.getWebViewClient().onPageFinished(web, "https://app.example/blog/");
        assertEquals(View.GONE, home.findViewById(R.id.pbWebView).getVisibility());

        // back while a page still loads: its end reaches a closed screen
        WebViewClient client = web.getWebViewClient();
        home.onBackPressed();
        waitFor("home", () -> home.findViewById(R.id.webView) == null);
        client.onPageFinished(web, "https://app.example/blog/");
    }
}
