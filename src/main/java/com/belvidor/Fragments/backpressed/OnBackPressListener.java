/*
 * Single-method contract returning a boolean from a back press, implemented by RootFragment.
 */
package com.belvidor.Fragments.backpressed;

public interface OnBackPressListener {
    boolean onBackPressed();
}
