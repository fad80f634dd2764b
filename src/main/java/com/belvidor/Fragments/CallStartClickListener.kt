/*
 * Handles a tap on a call row. With no signed-in user, it opens the sign-in screen. Otherwise it
 * hands the row's astrologer to the fragment's wallet balance check, but only when the row has
 * call_status "0" and astro_call_active "1". Any other pair of flags leaves the tap with no
 * effect.
 */
package com.belvidor.Fragments

import android.content.Intent
import android.view.View

import com.belvidor.SignInScreen
import com.belvidor.api.AllApiResponse

/**
 * The binder is used only to reach its fragment, which holds the shared preferences and starts
 * activities.
 */
internal class CallStartClickListener(
    private val parent: AstrologerCallRowBinder,
    private val itemView: View,
    private val item: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        // An empty userId means no signed-in user; CLEAR_TOP with SINGLE_TOP reuses an existing
        // sign-in screen.
        if (parent.fragment.sharedPref!!.userId.equals("")) {
            val intent = Intent(itemView.context, SignInScreen::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            parent.fragment.startActivity(intent)
        } else if (item.call_status.equals("0") && item.astro_call_active.equals("1")) {
            parent.fragment.checkAvailableWalletBalanceForCall(item)
        }
    }
}
