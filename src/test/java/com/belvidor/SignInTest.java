/*
 * Tests the sign-in screen against the test backend, with FirebaseOffline started before each
 * test. submit fills the user and password fields, taps the submit icon and returns the screen so
 * a snackbar wait can follow in one expression. Blank fields give snackbars. A wrong password and
 * a server error show inline in tvMsg, and a stopped backend gives a generic snackbar with the
 * screen left open. The forgot-password popup is checked for input checks, an unknown email,
 * success with a padded address, and an HTTP error.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvidor.Utils.SharedPref;
import com.belvidor.api.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.belvidor.ScreenText.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTestBase {

    @Before
    public void startFirebase() {
        FirebaseOffline.start();
    }

    private static SignInScreen submit(SignInScreen screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.et_signInUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.et_signInPsd)).setText(password);
        screen.findViewById(R.id.iv_signInSubmit).performClick();
        return screen;
    }

    @Test
    public void goodLoginStoresTheUserAndOpensHome() {
        // Phone 9876500001 with password test1234 is user 1 in the backend data.
        SignInScreen screen = submit(Robolectric.buildActivity(SignInScreen.class).setup().get(), "9876500001", "test1234");
        waitFor("home", screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is started with fromLogin set, and the user's id, name and phone are saved.
        assertTrue(next.getBooleanExtra("fromLogin", false));
        SharedPref pref = new SharedPref(context());
        assertEquals("1", pref.getUserId());
        assertEquals("Test User", pref.getName());
        assertEquals("9876500001", pref.getMobile());
        // Offline the push-token request fails: the login still goes through, with no token stored.
        assertEquals("", pref.getDeviceToken());
    }

    @Test
    public void emptyFieldsAndRefusedOrFailedLogins() {
        SignInScreen screen = Robolectric.buildActivity(SignInScreen.class).setup().get();
        // Input of only spaces counts as empty, for the user field and for the password.
        waitForSnackbar(submit(screen, " ", "test1234"), "Please enter email/phone");
        waitForSnackbar(submit(screen, "9876500001", "  "), "Please enter password");

        TextView msg = screen.findViewById(R.id.tvMsg);
        submit(screen, "9876500001", "wrong");
        // A refused login shows its message inline in tvMsg, not as a snackbar.
        waitFor("the refusal", () -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email/phone or password", msg.getText().toString());
        backend.refuseNext("login_astrouser", 500);
        submit(screen, "9876500001", "test1234");
        // When the server answers 500, its HTTP reason phrase replaces the message in tvMsg.
        waitFor("the server's error", () -> msg.getText().toString().equals("Internal Server Error"));

        // With the backend stopped, the request fails before any reply, which gives the generic
        // snackbar; the screen stays open.
        backend.stop();
        waitForSnackbar(submit(screen, "9876500001", "test1234"), "Sorry! Something went wrong");
        assertFalse(screen.isFinishing());
    }

    private static Dialog openForgotPassword(SignInScreen screen) {
        screen.findViewById(R.id.tv_forgetPsd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the email into the popup, taps its submit, and waits for the given snackbar on the
     * sign-in screen.
     */
    private static void send(SignInScreen screen, Dialog popup, String email, String shows) {
        ((EditText) popup.findViewById(R.id.et_emailForgetPsd)).setText(email);
        popup.findViewById(R.id.tv_submitForgetPsd).performClick();
        waitForSnackbar(screen, shows);
    }

    @Test
    public void forgotPasswordPopup() {
        SignInScreen screen = Robolectric.buildActivity(SignInScreen.class).setup().get();
        Dialog popup = openForgotPassword(screen);
        send(screen, popup, "  ", "Please enter email or phone number");
        // An unregistered email keeps the popup open.
        send(screen, popup, "nobody@example.com", "Sorry! Email not registered");
        assertTrue(popup.isShowing());
        // Leading and trailing spaces are accepted; on success the popup closes and its field
        // holds the trimmed address.
        send(screen, popup, " test.user@example.com ", "Your password has been sent to your registered email");
        assertFalse(popup.isShowing());
        assertEquals("test.user@example.com", ((EditText) popup.findViewById(R.id.et_emailForgetPsd)).getText().toString());
    }

    @Test
    public void forgotPasswordOnAnHttpError() {
        // Pointing BASE_URL at a path the backend does not serve makes the request fail with an
        // HTTP error, which gives the generic snackbar and leaves the popup open until its close
        // icon is tapped.
        AppConstants.BASE_URL = backend.baseUrl() + "/missing/";
        SignInScreen screen = Robolectric.buildActivity(SignInScreen.class).setup().get();
        Dialog popup = openForgotPassword(screen);
        send(screen, popup, "test.user@example.com", "Sorry! Something went wrong");
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }
}
