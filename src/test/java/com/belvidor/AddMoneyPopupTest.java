/*
 * Drives the add-money popup, opened from the home screen's drawer, against the test backend. Each
 * test signs in and waits for an 18% GST rate and a 500 wallet balance. It then opens the popup
 * through the drawer menu item. Helpers read a package card once the list is laid out, and the
 * three total labels. The tests check the amounts and GST, the order sent to the payment gateway,
 * and how payment success and payment error change the wallet.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.api.AppConstants;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belvidor.HomeScreenTest.home;
import static com.belvidor.HomeScreenTest.snackbar;
import static com.belvidor.HomeScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the drawer's add-money popup (packages, own amount, GST and total), the order and the payment result. */
@Config(qualifiers = "w360dp-h640dp")
public class AddMoneyPopupTest extends BackendTestBase {

    private MainActivity home;

    /**
     * waitFor fails unless the backend settings give an 18% rate and the header balance reads
     * 500.0, so the later arithmetic starts from known values.
     */
    private Dialog openPopup() {
        signIn();
        home = home(null);
        waitFor("the settings and balance", () -> home.getGst() == 18
                && "\u20B9 500.0".equals(text(home.getWindow().getDecorView(), R.id.tv_headerTotalBalance)));
        Dialog popup = popup();
        assertTrue(popup.isShowing());
        assertEquals("Gst@18%", text(popup.getWindow().getDecorView(), R.id.tvGstAtL));
        return popup;
    }

    private static View card(Dialog popup, int position) {
        RecyclerView packages = popup.findViewById(R.id.rvPackages);
        // Idling the main looper lets the list lay out its rows; findViewHolderForAdapterPosition
        // returns null for a row not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return packages.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the labels tvTAmt, tvGstAt and tvTPA in that order, which the assertions treat as
     * amount, GST and total.
     */
    private static String[] totals(Dialog popup) {
        View root = popup.getWindow().getDecorView();
        return new String[]{text(root, R.id.tvTAmt), text(root, R.id.tvGstAt), text(root, R.id.tvTPA)};
    }

    @Test
    public void addsMoneyThroughAPackageOrOwnAmount() {
        Dialog popup = openPopup();
        RecyclerView packages = popup.findViewById(R.id.rvPackages);
        assertEquals(6, packages.getAdapter().getItemCount());
        assertEquals("\u20B9 100", text(card(popup, 0), R.id.tvCategory));

        CardView chosen = card(popup, 2).findViewById(R.id.card_view);
        chosen.performClick();
        // The third package is 500: 18% of it is 90, so the total is 590.
        assertArrayEquals(new String[]{"500", "\u20B9 90", "\u20B9 590"}, totals(popup));
        assertEquals(ContextCompat.getColor(home, R.color.colorAccent), chosen.getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(home, R.color.white),
                ((TextView) chosen.findViewById(R.id.tvCategory)).getCurrentTextColor());

        // An own amount replaces the package; the GST is rounded down (18% of 199 is 35.82).
        ((EditText) popup.findViewById(R.id.etAmt)).setText("199");
        assertArrayEquals(new String[]{"199", "\u20B9 35", "\u20B9 234"}, totals(popup));
        // Typing an own amount also turns the chosen card's background back to white.
        assertEquals(ContextCompat.getColor(home, R.color.white), chosen.getCardBackgroundColor().getDefaultColor());

        popup.findViewById(R.id.tvBtnOk).performClick();
        assertFalse(popup.isShowing());
        waitFor("the payment screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        JsonArray orders = backend.data().getAsJsonArray("payment_orders");
        assertEquals(1, orders.size());
        // The order amount is the total times 100, so 234 becomes 23400.
        assertEquals(23400, orders.get(0).getAsJsonObject().get("amount").getAsInt());
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());

        // A payment error must not credit the wallet, which stays at 500 in the backend.
        home.onPaymentError(0, "Payment cancelled by user");
        assertEquals(500, backend.data().getAsJsonArray("users").get(0).getAsJsonObject().get("_wallet").getAsInt());

        home.onPaymentSuccess("pay_test_1");
        // Success credits the amount without GST: 500 plus 199 gives 699.0. The newest wallet
        // history entry records the payment id for user 1.
        waitFor("the new balance", () -> "\u20B9 699.0".equals(text(home.getWindow().getDecorView(),
                R.id.tv_headerTotalBalance)));
        JsonArray history = backend.data().getAsJsonArray("wallet_history");
        JsonObject added = history.get(history.size() - 1).getAsJsonObject();
        assertEquals("pay_test_1", added.get("transction_id").getAsString());
        assertEquals("1", added.get("user_id").getAsString());
    }

    @Test
    public void popupAsksForAnAmountAndReportsAnOrderNotCreated() {
        Dialog popup = openPopup();
        // With nothing chosen, OK shows a snackbar and the popup stays open.
        popup.findViewById(R.id.tvBtnOk).performClick();
        waitFor("the message", () -> "Please choose amount".equals(snackbar(popup.getWindow().getDecorView())));
        assertTrue(popup.isShowing());
        card(popup, 0).findViewById(R.id.card_view).performClick();
        popup.findViewById(R.id.tvBtnCancel).performClick();
        assertFalse(popup.isShowing());

        // A reopened popup has no amount chosen.
        Dialog again = popup();
        again.findViewById(R.id.tvBtnOk).performClick();
        waitFor("the message again", () -> "Please choose amount".equals(snackbar(again.getWindow().getDecorView())));
        // The absence of a payment_orders array in the backend shows that no order was sent.
        assertNull(backend.data().get("payment_orders"));

        // The payment gateway answers with an HTTP error: no payment starts.
        AppConstants.RAZOR_PAY_URL = backend.baseUrl() + "/missing/";
        card(again, 0).findViewById(R.id.card_view).performClick();
        again.findViewById(R.id.tvBtnOk).performClick();
        waitFor("the toast", () -> "Order Not Created".equals(ShadowToast.getTextOfLatestToast()));
        // No started activity confirms that the checkout screen was never opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Runs the drawer's add-money item directly and returns the most recent dialog, which is the
     * popup it showed.
     */
    private Dialog popup() {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_addMoney, 0);
        return ShadowDialog.getLatestDialog();
    }
}
