/*
 * Opens the wallet page from the home screen's drawer and checks it against the backend's wallet
 * data. It covers the balance and the newest-first history, a refused or empty history, the
 * add-money popup's amount and GST sums, the payment order sent to the gateway, and how the
 * payment callbacks change the balance. openWallet() signs in and picks the drawer item, shown()
 * and the HistoryTest helpers read texts from the window, and packageCard() waits for one loaded
 * package card in the popup. The balance in the backend moves only after onPaymentSuccess, not
 * when the order is created or a payment fails.
 */
package com.belvidor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.belvidor.api.AppConstants;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belvidor.HistoryTest.row;
import static com.belvidor.HistoryTest.text;
import static com.belvidor.HistoryTest.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: WalletTransactions' balance, history, add-money popup, payment order and payment result. */
public class WalletTest extends BackendTestBase {

    /** Home, then the drawer's wallet item. */
    private static MainActivity openWallet() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_walletTrans, 0);
        return home;
    }

    /**
     * Reads through the window's decor view, which holds the drawer header's balance as well as
     * the wallet page.
     */
    private static String shown(AppCompatActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheBalanceAndTheHistoryNewestFirst() {
        MainActivity home = openWallet();
        waitFor("the balance", () -> shown(home, R.id.tv_availAmount).equals("Available Balance: ₹500.0"));
        assertEquals("Wallet Transaction", shown(home, R.id.tv_title));
        // Backend reverses the stored history, so the last entry, the ₹50 call, is row 0, then the
        // ₹60 chat, then the ₹610 recharge: 610 - 60 - 50 = 500.
        View call = row(home, R.id.rv_walletTrans, 0, R.id.tv_amount, "- ₹50");
        assertEquals("Deduction against call with Acharya Dev", text(call, R.id.tv_msgTxt));
        row(home, R.id.rv_walletTrans, 1, R.id.tv_amount, "- ₹60");
        View recharge = row(home, R.id.rv_walletTrans, 2, R.id.tv_amount, "+ ₹610");
        assertEquals("Wallet recharge via user\n Transaction id: pay_seed0001", text(recharge, R.id.tv_msgTxt));
    }

    @Test
    public void aRefusedHistorySaysSoAndALateOneAfterTheScreenTurnedIsLeftAlone() {
        backend.refuseNext("fetch_wallet_history", 500);
        MainActivity home = openWallet();
        waitForSnackbar(home.getWindow().getDecorView(), "Sorry! Internal Server Error");
        // The no-data view shows for a refused reply just as for an empty one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_noData).getVisibility());

        backend.slowDown(1000);
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) turned.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_walletTrans, 0);
        // Runs the fragment transaction now, so the history request is already out when the
        // activity is recreated.
        turned.get().getSupportFragmentManager().executePendingTransactions();
        turned.recreate(); // the phone turns while the history loads
        // Waits until no progress indicator shows, which comes after the 1 s delay.
        waitFor("every reply", () -> !ChatScreenTest.progressShowing());
        // The recreated activity loads its own history, and the reply meant for the destroyed one
        // must not break it.
        row(turned.get(), R.id.rv_walletTrans, 0, R.id.tv_amount, "- ₹50");
    }

    @Test
    public void addMoneyPopupAddsGstThenOnlyAPaymentResultChangesTheBalance() throws Exception {
        MainActivity home = openWallet();
        waitFor("the header balance", () -> shown(home, R.id.tv_headerTotalBalance).equals("₹ 500.0"));
        Dialog[] popup = new Dialog[1];
        // The popup is closed and reopened until its GST label shows the rate, which may still be
        // missing when the popup first opens.
        waitFor("the GST rate in the popup", () -> {
            if (popup[0] != null) popup[0].dismiss();
            home.findViewById(R.id.tvAdd).performClick();
            popup[0] = ShadowDialog.getLatestDialog();
            return text(popup[0].getWindow().getDecorView(), R.id.tvGstAtL).equals("Gst@18%");
        });
        View root = popup[0].getWindow().getDecorView();
        popup[0].findViewById(R.id.tvBtnOk).performClick();
        waitForSnackbar(root, "Please choose amount");
        assertTrue(popup[0].isShowing());

        CardView card = packageCard(root, 0, "₹ 100").findViewById(R.id.card_view);
        card.performClick();
        // For the ₹100 package, 18% GST is ₹18 and the total is ₹118.
        assertEquals("100", text(root, R.id.tvTAmt));
        assertEquals("₹ 18", text(root, R.id.tvGstAt));
        assertEquals("₹ 118", text(root, R.id.tvTPA));
        ((EditText) root.findViewById(R.id.etAmt)).setText("55");
        assertEquals("55", text(root, R.id.tvTAmt));
        // A typed amount replaces the package: 55 × 18 / 100 = 9.9 shows as ₹9, the total is 55 +
        // 9 = ₹64, and the card loses its selected colour.
        assertEquals("₹ 9", text(root, R.id.tvGstAt));
        assertEquals("₹ 64", text(root, R.id.tvTPA));
        assertEquals(ContextCompat.getColor(home, R.color.white), card.getCardBackgroundColor().getDefaultColor());

        popup[0].findViewById(R.id.tvBtnOk).performClick();
        assertFalse(popup[0].isShowing());
        waitFor("the payment screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JsonArray orders = backend.data().getAsJsonArray("payment_orders");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        // The order amount is the total in paise, ₹64 × 100 = 6400, and the checkout options carry
        // the same order id and amount.
        assertEquals(6400, order.get("amount").getAsInt());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals(order.get("id").getAsString(), options.getString("order_id"));
        assertEquals(6400, options.getInt("amount"));
        // Creating the order does not touch the wallet.
        assertEquals(500, user1Balance(), 0);

        home.onPaymentError(0, "Payment cancelled by user");
        waitForSnackbar(home.getWindow().getDecorView(), "Payment cancelled by user");
        // A failed payment only shows the gateway's message.
        assertEquals(500, user1Balance(), 0);

        home.onPaymentSuccess("pay_test0001");
        // Success credits the chosen ₹55, not the ₹64 paid with GST: 500 + 55 = 555.
        waitFor("the new balance", () -> shown(home, R.id.tv_availAmount).equals("Available Balance: ₹555.0"));
        // The new history row carries the payment id passed to onPaymentSuccess.
        View added = row(home, R.id.rv_walletTrans, 0, R.id.tv_amount, "+ ₹55");
        assertEquals("Wallet recharge via user\n Transaction id: pay_test0001", text(added, R.id.tv_msgTxt));
        waitFor("the header balance after the recharge", () -> shown(home, R.id.tv_headerTotalBalance).equals("₹ 555.0"));
        assertEquals(555, user1Balance(), 0);
    }

    @Test
    public void noHistoryAndAGatewayErrorAreShown() {
        // An empty wallet_history makes Backend answer No transaction found.
        backend.data().add("wallet_history", new JsonArray());
        // Points order creation at a missing path under the backend's base URL, so the gateway
        // step fails.
        AppConstants.RAZOR_PAY_URL = backend.baseUrl() + "/missing/";
        MainActivity home = openWallet();
        waitForSnackbar(home.getWindow().getDecorView(), "Sorry! No transaction found");
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_noData).getVisibility());

        home.findViewById(R.id.tvAdd).performClick();
        packageCard(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1, "₹ 200").findViewById(R.id.card_view).performClick();
        // Cancel closes the popup while ₹200 is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnCancel).performClick();

        // A reopened popup has no amount chosen.
        home.findViewById(R.id.tvAdd).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        root.findViewById(R.id.tvBtnOk).performClick();
        waitForSnackbar(root, "Please choose amount");
        packageCard(root, 1, "₹ 200").findViewById(R.id.card_view).performClick();
        root.findViewById(R.id.tvBtnOk).performClick();
        waitFor("the gateway's answer", () -> "Order Not Created".equals(ShadowToast.getTextOfLatestToast()));
        // Without an order, no checkout is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private double user1Balance() {
        // Reads the first users record as Backend.wallet leaves it after each credit or charge.
        return backend.data().getAsJsonArray("users").get(0).getAsJsonObject().get("_wallet").getAsDouble();
    }

    /** A package card of the popup's list. */
    private static View packageCard(View popup, int position, String label) {
        androidx.recyclerview.widget.RecyclerView list = popup.findViewById(R.id.rvPackages);
        // Waits until the card at this position is bound and shows the expected label, that is,
        // until the package list has loaded.
        waitFor("package " + label, () -> list.findViewHolderForAdapterPosition(position) != null
                && text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tvCategory).equals(label));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
