package com.belvidor.Fragments

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.belvidor.R
import com.belvidor.api.AllApiResponse

internal class BellClickListener(
 private val parent: AstrologerCallRowBinder,
 private val itemView: View,
 private val item: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel
 ) : View.OnClickListener {
    /**
     * This row's bell is tinted red first, then a notification is requested with this
     * astrologer's name, remaining time and id.
     */
    override fun onClick(v: View) {
        itemView.findViewById<ImageView>(R.id.ivBell).setColorFilter(
            ContextCompat.getColor(itemView.context, R.color.red), PorterDuff.Mode.SRC_IN
        )
        parent.fragment.smsNotificationForUser(
            item.display_name,
            item.user_max_remain_time,
            item.id
        )
    }
}
