/*
 * Click listener for one astrologer row that asks the fragment's utilities to show a dialog
 * holding that astrologer's profile picture, using the fragment's activity as the host.
 */
package com.belvidor.Fragments

import android.net.Uri
import android.view.View

import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants

internal class ProfileImageClickListener(
 private val parent: AstrologerCallRowBinder,
 private val item: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel
 ) : View.OnClickListener {
    override fun onClick(v: View) {
        // The image URI is ImagesPath followed by profile_pic.
        parent.fragment.utilities.showDailog(
            parent.fragment.requireActivity(),
            Uri.parse(AppConstants.ImagesPath + item.profile_pic)
        )
    }
}
