/*
 * Decides what a back press does for a fragment's nested children. The last fragment in the child
 * manager gets the first chance if it listens for back presses. If it does not handle the press,
 * the child back stack is popped.
 */
package com.belvidor.Fragments.backpressed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class BackPressImpl implements OnBackPressListener {

    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        // An empty child back stack returns false, so the press falls through to the caller's own
        // handling.
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        List<Fragment> children = childFragmentManager.getFragments();
        // The last entry of getFragments is taken as the top child. An empty list gives null,
        // which fails the instanceof check below.
        Fragment top = children.isEmpty() ? null : children.get(children.size() - 1);
        if (top instanceof OnBackPressListener && ((OnBackPressListener) top).onBackPressed()) {
            return true;
        }
        // popBackStack only queues the pop, so the child stays attached until pending transactions
        // run; the method still reports the press as handled.
        childFragmentManager.popBackStack();
        return true;
    }
}
