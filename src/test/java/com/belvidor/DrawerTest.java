/*
 * Drives the home screen's navigation drawer through the header, the menu titles and each item,
 * using HomeScreenTest's helpers and the backend, signIn and waitFor from BackendTestBase.
 * Signed-in items either launch an intent, read back with next(), or swap in a fragment, read back
 * with shown(). Logout is checked on both paths, the header icon and the drawer item, with a
 * confirmation dialog before each. A refused logout keeps the stored user. A signed-out user's
 * protected items all lead to SignInScreen.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.belvidor.Fragments.AboutUs;
import com.belvidor.Fragments.ChatCallHistory;
import com.belvidor.Fragments.ProfileFrag;
import com.belvidor.Fragments.WalletTransactions;
import com.belvidor.Utils.SharedPref;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.belvidor.HomeScreenTest.dialogWith;
import static com.belvidor.HomeScreenTest.home;
import static com.belvidor.HomeScreenTest.shown;
import static com.belvidor.HomeScreenTest.snackbar;
import static com.belvidor.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (logout) and 8 (drawer), with the drawer's menu and header bound from the resources. */
@Config(qualifiers = "w360dp-h640dp")
public class DrawerTest extends BackendTestBase {

    private static Menu drawer(MainActivity home) {
        return ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next launch
     * not yet read. Calls made in order therefore match the menu actions made in order.
     */
    private static Intent next(MainActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        signIn();
        MainActivity home = home(null);
        View header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        // The header is filled from the signed-in user's stored name and email. The name keeps its
        // "Welcome :  " prefix with two spaces.
        assertEquals("Welcome :  Test User", text(header, R.id.tv_sidebarName));
        assertEquals("test.user@example.com", text(header, R.id.tv_sidebarEmail));
        Menu menu = drawer(home);
        assertEquals("Logout", menu.findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("Version: 1.0.10", menu.findItem(R.id.navVersion).getTitle().toString());

        // Share is wrapped in a chooser. The real ACTION_SEND intent travels inside it as
        // EXTRA_INTENT, and its text carries a store link for the app's package.
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = next(home);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.belvidor"));
        menu.performIdentifierAction(R.id.nav_rateUs, 0);
        assertEquals("market://details?id=com.belvidor", next(home).getDataString());

        menu.performIdentifierAction(R.id.nav_aboutUs, 0);
        assertTrue(shown(home) instanceof AboutUs);
        menu.performIdentifierAction(R.id.nav_walletTrans, 0);
        assertTrue(shown(home) instanceof WalletTransactions);
        menu.performIdentifierAction(R.id.nav_orderHistory, 0);
        assertTrue(shown(home) instanceof ChatCallHistory);
        menu.performIdentifierAction(R.id.nav_profile, 0);
        assertTrue(shown(home) instanceof ProfileFrag);
        // Home does not swap a fragment. It starts MainActivity again and finishes the current
        // instance.
        menu.performIdentifierAction(R.id.nav_home, 0);
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAsksFirstThenSignsOut() {
        // A push token is put on the backend's first user so the sign-out can later be seen
        // clearing it on the server side.
        JsonObject user = backend.data().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("mobile_token", "token-1");
        SharedPref pref = signIn();
        MainActivity home = home(null);

        home.findViewById(R.id.ivLoginLogout).performClick();
        // dialogWith returns null when no showing dialog has this text, so a missing dialog ends
        // the test with a NullPointerException on the next call.
        Dialog ask = dialogWith(R.id.tvMsg, "Do you want to Logout?");
        ask.findViewById(R.id.btnNo).performClick();
        assertFalse(ask.isShowing());
        assertEquals("1", pref.getUserId());

        // The drawer's logout item asks with a different message from the header icon, so each
        // path is matched by its own text.
        drawer(home).performIdentifierAction(R.id.nav_logout, 0);
        dialogWith(R.id.tvMsg, "Want to Logout ?").findViewById(R.id.btnYes).performClick();
        // The sign-out finishes asynchronously, so the test polls until the stored user id is
        // empty before checking the name, the token and the launch of SplashScreen.
        waitFor("the sign-out", () -> pref.getUserId().isEmpty());
        assertEquals("", pref.getName());
        assertEquals("", user.get("mobile_token").getAsString());
        assertEquals(SplashScreen.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedLogoutKeepsTheUser() {
        SharedPref pref = signIn();
        // With the stored id changed to 99, the test expects the server to refuse the logout. The
        // snackbar then reports it and the activity stays open.
        pref.setUserId("99");
        MainActivity home = home(null);
        home.findViewById(R.id.ivLoginLogout).performClick();
        dialogWith(R.id.tvMsg, "Do you want to Logout?").findViewById(R.id.btnYes).performClick();
        waitFor("the message", () -> "User not logout".equals(snackbar(home.getWindow().getDecorView())));
        assertEquals("99", pref.getUserId());
        assertFalse(home.isFinishing());
    }

    @Test
    public void signedOutUserIsSentToSignInForProtectedItems() {
        // No signIn here, so the screen starts signed out. The logout item is titled "Login" and
        // the balance frame is hidden.
        MainActivity home = home(null);
        Menu menu = drawer(home);
        assertEquals("Login", menu.findItem(R.id.nav_logout).getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.flTotalBal).getVisibility());
        home.findViewById(R.id.ivLoginLogout).performClick();
        assertEquals(SignInScreen.class.getName(), next(home).getComponent().getClassName());
        // next() consumes one intent per pass, so each pass checks the sign-in launch caused by
        // that item alone.
        for (int item : new int[]{R.id.nav_walletTrans, R.id.nav_addMoney, R.id.nav_orderHistory, R.id.nav_profile,
                R.id.nav_logout}) {
            menu.performIdentifierAction(item, 0);
            assertEquals(SignInScreen.class.getName(), next(home).getComponent().getClassName());
        }
        assertTrue(home.isFinishing());
        // None of the protected items left a fragment in the container.
        assertEquals(null, shown(home));
    }
}
