package com.belvidor;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belvidor.Fragments.backpressed.RootFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 24: RootFragment hands a back press to its child fragments (BackPressImpl). */
@RunWith(RobolectricTestRunner.class)
public class BackPressTest {

    private static RootFragment push(FragmentManager manager, String tag) {
        RootFragment child = new RootFragment();
        manager.beginTransaction().add(child, tag).addToBackStack(tag).commit();
        manager.executePendingTransactions();
        return child;
    }

    @Test
    public void backPressGoesToTheDeepestChildFirst() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RootFragment root = new RootFragment();
        host.getSupportFragmentManager().beginTransaction().add(root, "root").commitNow();
        assertFalse(root.onBackPressed());

        RootFragment child = push(root.getChildFragmentManager(), "child");
        push(child.getChildFragmentManager(), "grandchild");

        // The child takes the press and pops its own back stack; the root's stays.
        assertTrue(root.onBackPressed());
        child.getChildFragmentManager().executePendingTransactions();
        assertNull(child.getChildFragmentManager().findFragmentByTag("grandchild"));
        assertEquals(1, root.getChildFragmentManager().getBackStackEntryCount());

        // The child has nothing left to pop: the root pops the child.
        assertTrue(root.onBackPressed());
        root.getChildFragmentManager().executePendingTransactions();
        assertNull(root.getChildFragmentManager().findFragmentByTag("child"));
        assertFalse(root.onBackPressed());

        // Only the topmost child is asked: the lower one keeps its inner fragment.
        RootFragment lower = push(root.getChildFragmentManager(), "lower");
        push(lower.getChildFragmentManager(), "inner");
        push(root.getChildFragmentManager(), "upper");
        assertTrue(root.onBackPressed());
        root.getChildFragmentManager().executePendingTransactions();
        assertNull(root.getChildFragmentManager().findFragmentByTag("upper"));
        assertEquals(1, lower.getChildFragmentManager().getBackStackEntryCount());
    }
}
