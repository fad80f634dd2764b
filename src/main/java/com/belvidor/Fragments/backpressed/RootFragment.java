/*
 * Fragment base whose back-press answer comes from a new BackPressImpl built around this fragment
 * on every call.
 */
package com.belvidor.Fragments.backpressed;

import androidx.fragment.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }
}
