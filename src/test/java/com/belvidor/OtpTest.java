/*
 * Tests the one-time-code screen against the test backend. Each test first registers a fresh user
 * by posting the signup action directly with OkHttp, then starts the code activity with the
 * comma-joined email, name and phone extra. The expected code is read back from the backend with
 * lastOtp for that phone. Filling in the code field is enough to start verification. user() finds
 * the stored record by phone so tests can read its id or remove its stored code.
 */
package com.belvidor;

import android.content.Intent;
import android.widget.EditText;

import com.belvidor.Utils.SharedPref;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.belvidor.ScreenText.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtpTest extends BackendTestBase {

    private OtpViewActivity screen;
    private EditText code;

    /** Registers a user as SignUpScreen does, then opens the code screen with the extra it passes on. */
    @Before
    public void registerAndOpen() throws IOException {
        FormBody form = new FormBody.Builder().add("action", "signup_astrouser").add("us_email", "otp.user@example.com")
                .add("us_phone", "9876500008").add("us_name", "Otp User").add("us_pass", "pass1234").build();
        // The response is closed unread; only the record the backend stores matters.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/json/astro_json.php").post(form).build())
                .execute().close();
        // The extra holds email, name and phone in that order, separated by commas.
        Intent intent = new Intent(context(), OtpViewActivity.class)
                .putExtra("user_data", "otp.user@example.com,Otp User,9876500008");
        screen = Robolectric.buildActivity(OtpViewActivity.class, intent).setup().get();
        code = screen.findViewById(R.id.otp_view);
    }

    @Test
    public void completeCodeVerifiesAndSignsIn() {
        // No button is pressed: setting the complete code starts verification.
        code.setText(backend.lastOtp("9876500008"));

        // Success finishes this screen and starts MainActivity, and the signed-in user's details
        // are saved to SharedPref.
        waitFor("home", screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPref pref = new SharedPref(context());
        // The expected id is whatever the backend assigned the new record.
        assertEquals(user().get("id").getAsString(), pref.getUserId());
        assertEquals("otp.user@example.com", pref.getEmail());
        assertEquals("Otp User", pref.getName());
        assertEquals("9876500008", pref.getMobile());
    }

    @Test
    public void wrongCodeIsRefusedAndResendSendsAnother() {
        String sent = backend.lastOtp("9876500008");
        // Builds a wrong code of the same length by raising the first digit by one, modulo 10: a
        // code starting with 4 becomes one starting with 5, and 9 wraps to 0.
        code.setText((char) ('0' + (sent.charAt(0) - '0' + 1) % 10) + sent.substring(1));
        waitForSnackbar(screen, "Invalid OTP");
        // The next verify call answers 503, so even the correct code fails; the snackbar shows the
        // HTTP reason phrase and the screen stays open.
        backend.refuseNext("astro_otp_verify", 503);
        code.setText(sent);
        waitForSnackbar(screen, "Service Unavailable");
        assertFalse(screen.isFinishing());
        // The next resend answers 500, and its reason phrase appears in a snackbar.
        backend.refuseNext("astro_otp_resend", 500);
        screen.findViewById(R.id.tvResendOTP).performClick();
        waitForSnackbar(screen, "Internal Server Error");

        // The stored code is removed so the check at the end proves the successful resend wrote a
        // new one.
        user().remove("_otp");
        screen.findViewById(R.id.tvResendOTP).performClick();
        waitForSnackbar(screen, "OTP sent successfully");
        assertTrue(user().has("_otp"));
    }

    /**
     * Returns the stored user with phone 9876500008, or null if there is none.
     */
    private JsonObject user() {
        for (JsonElement u : backend.data().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("us_phone").getAsString().equals("9876500008")) return u.getAsJsonObject();
        return null;
    }
}
