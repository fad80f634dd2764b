/*
 * Opens two fragments straight into the main activity's drawer_layout container, using the same
 * Utilities call the app uses, and checks each header and back button. open commits the
 * replacement, idles the main looper so the transaction runs, and asserts the fragment is resumed
 * and is the container's current fragment. After back, the container is empty and the action bar
 * again reads "Home". The recharge screen shares the order-detail header text, and the test
 * records that as it stands.
 */
package com.belvidor;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belvidor.Fragments.OrderDetailFrag;
import com.belvidor.Fragments.RechargePaymentFrag;
import com.belvidor.Utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static com.belvidor.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 23: OrderDetailFrag and RechargePaymentFrag, which nothing opens, opened in the drawer as the app opens fragments. */
public class OrderScreensTest extends BackendTestBase {

    @Test
    public void orderDetailAndRechargeShowTheirTitleAndGoBack() {
        signIn();
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Order id 5001 with an empty second argument.
        Fragment detail = open(home, OrderDetailFrag.newInstance("5001", ""));
        assertEquals("Order Detail", text(detail.requireView(), R.id.tv_title));
        // The search icon in the shared header is hidden on this screen.
        assertEquals(View.GONE, detail.requireView().findViewById(R.id.iv_search).getVisibility());
        detail.requireView().findViewById(R.id.img_back).performClick();
        // Back is handled through the fragment manager, so the looper is idled before the
        // container is checked.
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout));
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());

        // The recharge screen is given an amount of 100 and shows the same "Order Detail" title.
        Fragment recharge = open(home, RechargePaymentFrag.newInstance("100", ""));
        assertEquals("Order Detail", text(recharge.requireView(), R.id.tv_title));
        assertEquals(View.GONE, recharge.requireView().findViewById(R.id.iv_search).getVisibility());
        recharge.requireView().findViewById(R.id.img_back).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout));
        // Nothing is left behind after back: no fragment in the container and no back-stack
        // entries.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Replaces the drawer container with the fragment, runs the pending work, and fails unless the
     * fragment is resumed and is the container's current fragment; returns it so its view can be
     * read.
     */
    private static Fragment open(AppCompatActivity home, Fragment fragment) {
        new Utilities().enterNextReplaceFragment(R.id.drawer_layout, fragment, home.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.isResumed());
        assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout));
        return fragment;
    }
}
