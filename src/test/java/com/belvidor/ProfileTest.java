/*
 * Signs in, opens Profile from the drawer, and waits until the name field shows the fetched "Test
 * User". Fields start disabled with submit hidden; confirmEdit taps the edit link, checks the
 * confirmation text and answers Yes, which enables the fields and shows submit. One test saves an
 * edit and follows it to MainActivity, SharedPref and the backend's record. The other walks the
 * validation checks in order, fixing one field and breaking the next each time, and ends with the
 * backend refusing the update.
 */
package com.belvidor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvidor.Utils.SharedPref;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.belvidor.ScreenText.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends BackendTestBase {

    private MainActivity home;

    /** Signed in as user 1, opens Profile from the drawer and waits for the fetched profile. */
    @Before
    public void openProfile() {
        signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        waitFor("the profile", () -> home.findViewById(R.id.et_profileName) != null && text(R.id.et_profileName).equals("Test User"));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void fill(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private void confirmEdit() {
        home.findViewById(R.id.tv_gotoUpdateProfile).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is matched exactly, trailing space included.
        assertEquals("Are you want to edit profile ", ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
        confirm.findViewById(R.id.btnYes).performClick();
        // Answering Yes also closes the dialog.
        assertFalse(confirm.isShowing());
    }

    private void submitShows(String message) {
        home.findViewById(R.id.tv_submitProfile).performClick();
        waitForSnackbar(home, message);
    }

    @Test
    public void fetchesThenEditsAfterConfirmAndUpdates() {
        assertEquals("9876500001", text(R.id.et_profilePhone));
        assertFalse(home.findViewById(R.id.et_profileName).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.tv_submitProfile).getVisibility());

        confirmEdit();
        assertTrue(home.findViewById(R.id.et_profileName).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_submitProfile).getVisibility());
        fill(R.id.et_profileName, "Test User Two");
        fill(R.id.et_profilePhone, "98765 00001"); // grouped digits: checked and sent without the space
        home.findViewById(R.id.tv_submitProfile).performClick();

        // A successful update finishes this screen and starts MainActivity again.
        waitFor("home again", home::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Test User Two", new SharedPref(context()).getName());
        // The phone entered with a space is stored as ten plain digits.
        assertEquals("9876500001", new SharedPref(context()).getMobile());
        // The backend's first user is the signed-in user, and its stored name now holds the new
        // value.
        assertEquals("Test User Two", backend.data().getAsJsonArray("users").get(0).getAsJsonObject().get("us_name").getAsString());
    }

    @Test
    public void validationChainThenRefusedUpdate() {
        confirmEdit();
        // A name of only spaces counts as empty, as does a password of one space further down.
        fill(R.id.et_profileName, "  ");
        submitShows("Please enter name");
        fill(R.id.et_profileName, "Test User");
        fill(R.id.et_profileEmail, "");
        submitShows("Please enter Email");
        // An address with no dot after the @ is rejected as invalid.
        fill(R.id.et_profileEmail, "test.user@example");
        submitShows("Please enter valid email");
        fill(R.id.et_profileEmail, "test.user@example.com");
        fill(R.id.et_profilePhone, "");
        submitShows("Please enter Phone number");
        // Nine digits fail the ten-digit check.
        fill(R.id.et_profilePhone, "987650000");
        submitShows("Please enter valid 10 digit Phone number");
        fill(R.id.et_profilePhone, "9876500002");
        fill(R.id.et_profilePsd, " ");
        submitShows("Please enter password");
        // With every field valid, the backend refuses the update because the phone number is
        // already registered, so home stays open.
        fill(R.id.et_profilePsd, "test1234");
        submitShows("Sorry! Mobile number already registered");
        assertFalse(home.isFinishing());
    }
}
