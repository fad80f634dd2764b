/*
 * Callback contract through which a fragment passes a Uri to whoever implements it.
 */
package com.belvidor.Listeners;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
