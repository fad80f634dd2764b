/*
 * Click listener that replaces the content of fl_astroLstForChat with an AstrologyProfile for the
 * row's astrologer.
 */
package com.belvidor.Fragments

import android.view.View

import com.belvidor.MainActivity
import com.belvidor.R
import com.belvidor.api.AllApiResponse

internal class ProfileOpenClickListener(
    private val parent: AstrologerCallRowBinder,
    private val itemView: View,
    private val item: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The id is made a string by joining it to an empty string, and the cast only succeeds
        // when the row's context is a MainActivity.
        parent.fragment.utilities.enterNextReplaceFragment(
            R.id.fl_astroLstForChat,
            AstrologyProfile.newInstance("" + item.id, ""),
            (itemView.context as MainActivity).supportFragmentManager
        )
    }
}
