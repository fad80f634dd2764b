package com.belvidor.Fragments.backpressed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BackPressImpl implements OnBackPressListener {

    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        for (Fragment child : childFragmentManager.getFragments()) {
            if (child instanceof OnBackPressListener && ((OnBackPressListener) child).onBackPressed()) {
                return true;
            }
        }
        childFragmentManager.popBackStack();
        return true;
    }
}
