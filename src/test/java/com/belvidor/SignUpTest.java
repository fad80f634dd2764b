/*
 * Drives the sign-up screen under Robolectric against the tests' backend. One test fills every
 * field, opens the referral field and follows the screen to the code screen, then checks the new
 * user record. The other walks the screen's checks one by one, reaches the backend's
 * duplicate-email refusal and ends on a refused request. Each test starts from a freshly set-up
 * activity built after FirebaseOffline.start().
 */
package com.belvidor;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.belvidor.ScreenText.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends BackendTestBase {

    private SignUpScreen screen;

    @Before
    public void openSignUp() {
        FirebaseOffline.start();
        screen = Robolectric.buildActivity(SignUpScreen.class).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks submit and waits for a snackbar with exactly this message, so each step of the chain
     * below asserts the next check the screen makes.
     */
    private void submitShows(String message) {
        screen.findViewById(R.id.iv_signUpSubmit).performClick();
        waitForSnackbar(screen, message);
    }

    @Test
    public void registersWithAReferralAndOpensTheCodeScreen() {
        fill(R.id.et_signUpName, "New User");
        fill(R.id.et_signUpEmail, "new.user@example.com");
        fill(R.id.et_signUpPhone, "98765 00009"); // grouped digits: checked and sent without the space
        fill(R.id.et_signUpPsd, "pass1234");
        screen.findViewById(R.id.tvReferralCode).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tvReferralCode).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_input_refferBy).getVisibility());
        // Leading and inner spaces are stripped before sending, so the stored refer_by is REF1,
        // which Backend.signUp accepts only because a seeded user holds that refer_code.
        fill(R.id.et_refferBy, " REF 1");
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(true);
        screen.findViewById(R.id.iv_signUpSubmit).performClick();

        // The next started activity is read only after the screen finishes, that is, after the
        // sign-up reply has come back.
        waitFor("the code screen", screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtpViewActivity.class.getName(), next.getComponent().getClassName());
        // The code screen receives email, name and phone joined by commas, with the phone already
        // stripped of its space.
        assertEquals("new.user@example.com,New User,9876500009", next.getStringExtra("user_data"));
        JsonObject user = null;
        for (JsonElement u : backend.data().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("us_phone").getAsString().equals("9876500009")) user = u.getAsJsonObject();
        assertEquals("REF1", user.get("refer_by").getAsString());
        assertEquals("0", user.get("isActive").getAsString());
        // Offline the push-token request fails: the sign-up goes out with an empty token.
        assertEquals("", user.get("mobile_token").getAsString());
    }

    @Test
    public void validationChainThenRefusedDuplicate() {
        submitShows("Please enter name");
        fill(R.id.et_signUpName, "New User");
        submitShows("Please enter Email");
        fill(R.id.et_signUpEmail, "new.user@example");
        submitShows("Please enter valid email");
        fill(R.id.et_signUpEmail, "test.user@example.com");
        submitShows("Please enter Phone number");
        // Once the space is removed this is nine digits, so the 10-digit check fails.
        fill(R.id.et_signUpPhone, "98765 0000");
        submitShows("Please enter valid 10 digit Phone number");
        fill(R.id.et_signUpPhone, "9876500009");
        submitShows("Please enter password");
        fill(R.id.et_signUpPsd, "pass1234");
        submitShows("Please check terms & conditions");
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(true);
        submitShows("Sorry! Email already registered");
        backend.refuseNext("signup_astrouser", 500);
        // The status reason of the refused request is shown, and the screen stays open for another
        // try.
        submitShows("Sorry! Internal Server Error");
        assertFalse(screen.isFinishing());
    }
}
