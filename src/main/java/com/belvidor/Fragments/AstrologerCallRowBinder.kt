/*
 * Binds one astrologer item to a list row for calling: names and prices, an optional discount, the
 * rating, the review count, the wait time, a nested horizontal skill list, a photo loaded with
 * Picasso, and the call button. It reads only the item, and every click handler it sets calls back
 * into the fragment for recall, photo, profile or call. Each optional part sets its visibility in
 * both branches, so a reused row does not keep views that were shown for an earlier item. The
 * button colours are set in two passes, status first and then online state, so the order of those
 * blocks matters.
 */
package com.belvidor.Fragments

import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.belvidor.R
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants
import com.belvidor.recyclerview.setUp
import com.squareup.picasso.Picasso

/**
 * The fragment gives the binder its context and receives the clicks; the binder keeps no per-row
 * state of its own.
 */
internal class AstrologerCallRowBinder(val fragment: AstrologersLstForCall) : (View, AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) -> Unit {
    override fun invoke(root: View, data: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        root.findViewById<TextView>(R.id.tv_astroName).text = data.display_name
        root.findViewById<TextView>(R.id.tv_astroLang).text = data.user_language
        root.findViewById<TextView>(R.id.tv_astroExperience).text = "Exp: ${data.user_experience} year"

        // A discount applies only when the percent is neither empty nor "0". Then the current
        // charge and the struck-through original amount both show, and each charge has "per mnt"
        // replaced with "min".
        if (data.per_min_charge_percent != "" && data.per_min_charge_percent != "0") {
            root.findViewById<TextView>(R.id.tv_astroCurrentPrice).text = "\u20b9" + data.per_min_charge.replace("per mnt", "min")
            root.findViewById<TextView>(R.id.tv_astroOldPrice).text = "\u20b9" + data.per_min_charge_amount.replace("per mnt", "min")
            root.findViewById<TextView>(R.id.tv_astroPriceFlat).text = data.per_min_charge_percent + "% Off"
            // ORing in the strike-through flag keeps the view's other paint flags set.
            root.findViewById<TextView>(R.id.tv_astroOldPrice).paintFlags = root.findViewById<TextView>(R.id.tv_astroOldPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            root.findViewById<TextView>(R.id.tv_astroOldPrice).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tv_astroPriceFlat).visibility = View.VISIBLE
        } else {
            root.findViewById<TextView>(R.id.tv_astroCurrentPrice).text = "\u20b9" + data.per_min_charge.replace("per mnt", "min")
            root.findViewById<TextView>(R.id.tv_astroOldPrice).visibility = View.GONE
            root.findViewById<TextView>(R.id.tv_astroPriceFlat).visibility = View.GONE
        }

        // Skills are shown by the nested rv_astroSkills list instead of this text view.
        root.findViewById<TextView>(R.id.tv_skillLst).visibility = View.GONE

        if (data.review_by_user != null && data.review_by_user != "") {
            root.findViewById<AppCompatRatingBar>(R.id.iv_astroRating).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvReviewAvr).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvReviewAvr).text = data.review_by_user
            // review_by_user must parse as a float, or toFloat throws. It is shown with two
            // decimals, so "4.5" becomes "4.50", and it also sets the rating bar.
            root.findViewById<TextView>(R.id.tvReviewAvr).text = String.format("%.2f", data.review_by_user.toFloat())
            root.findViewById<AppCompatRatingBar>(R.id.iv_astroRating).rating = data.review_by_user.toFloat()
        } else {
            root.findViewById<AppCompatRatingBar>(R.id.iv_astroRating).visibility = View.GONE
            root.findViewById<TextView>(R.id.tvReviewAvr).visibility = View.GONE
        }

        if (data.total_review != null && data.total_review != "") {
            root.findViewById<TextView>(R.id.iv_astroReview).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.iv_astroReview).text = "${data.total_review} Reviews"
        } else {
            root.findViewById<TextView>(R.id.iv_astroReview).visibility = View.GONE
        }

        // The bell and wait time show only for a non-empty, nonzero remaining time, and tapping
        // the bell asks the fragment to recall astrologers for this row.
        if (data.user_max_remain_time != null && data.user_max_remain_time != "" && data.user_max_remain_time != "0") {
            root.findViewById<ImageView>(R.id.ivBell).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvWaitTime).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.ivBell).setOnClickListener {
                fragment.recallAstrologers(root, data)
            }

            // remaining wait time is given in seconds
            val t = data.user_max_remain_time.toDouble()
            // Worked example: t = 3725 gives hours 1, numMinutes 62, minutes 2 and seconds 5.
            val hours = Math.floor((t / 60) / 60).toInt()
            val numMinutes = Math.floor(t / 60)
            val minutes = (numMinutes - (hours * 60)).toInt()
            val seconds = Math.floor(t % 60).toInt()

            // Under one hour, minutes and seconds are shown, so t = 754 gives "12:34 min". From
            // one hour on, only whole hours are shown, so t = 3725 gives "1 hrs".
            if (hours == 0) {
                root.findViewById<TextView>(R.id.tvWaitTime).text = minutes.toString() + ":" + seconds + " min"
            } else {
                root.findViewById<TextView>(R.id.tvWaitTime).text =  hours.toString() + " hrs"
            }
        } else {
            root.findViewById<TextView>(R.id.tvWaitTime).visibility = View.GONE
            root.findViewById<ImageView>(R.id.ivBell).visibility = View.GONE
        }

        // Each comma-separated piece of user_skill becomes one entry, and fragment.fillSkillName
        // fills each one. An empty string still gives one empty entry.
        val arrLst = java.util.ArrayList<String>()
        val skills = data.user_skill.toString()
        arrLst.addAll(skills.split(","))

        root.findViewById<RecyclerView>(R.id.rv_astroSkills).setUp(arrLst, R.layout.item_astro_skill_recycle, { fragment.fillSkillName(this, it) }, NoOpItemHandler, LinearLayoutManager(fragment.ctx, RecyclerView.HORIZONTAL, false))

        // This spinner is the placeholder while Picasso loads. Its stroke width and radius are in
        // pixels.
        val circularProgressDrawable = CircularProgressDrawable(fragment.requireActivity())
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        var img = ""
        // With no profile_pic the bare base path is loaded, so the launcher icon from error() is
        // shown, and the image loses any click handler.
        if (data.profile_pic != null) {
            img = data.profile_pic
            root.findViewById<ImageView>(R.id.iv_astroImg).setOnClickListener {
                fragment.showAstrologerPhoto(data)
            }
        } else {
            root.findViewById<ImageView>(R.id.iv_astroImg).setOnClickListener(null)
        }


        // The URL is the constant image base path followed by profile_pic. If the load fails, the
        // round launcher icon is shown.
        Picasso.with(root.context)
                .load(Uri.parse(AppConstants.ImagesPath + img))
                .placeholder(circularProgressDrawable)
                .error(R.mipmap.ic_launcher_round)
                .into(root.findViewById<ImageView>(R.id.iv_astroImg))

        // This list uses only the call button, so the chat view is always hidden.
        root.findViewById<TextView>(R.id.iv_callWithAstro).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.tv_chatWithAstro).visibility = View.GONE


        // An astrologer counts as busy when either the call status or the chat status is "1".
        if (data.call_status == "1" || data.chat_status == "1") {
            root.findViewById<TextView>(R.id.iv_callWithAstro).setBackgroundResource(R.drawable.rectangle_red)
            root.findViewById<TextView>(R.id.iv_callWithAstro).text = "Busy"
        } else {
            root.findViewById<TextView>(R.id.tv_chatWithAstro).setBackgroundResource(R.drawable.rectangle_green)
            root.findViewById<TextView>(R.id.iv_callWithAstro).text = "Call"
        }

        // Offline overrides the colours set above and shows "Currently Offline"; when online and
        // busy, the red background and "Busy" text are kept, in white.
        if (data.astro_call_active == "0") {
            root.findViewById<TextView>(R.id.iv_callWithAstro).setBackgroundResource(R.drawable.rectangle_rouded)
            root.findViewById<TextView>(R.id.iv_callWithAstro).setTextColor(ContextCompat.getColor(root.context, R.color.grey))
            root.findViewById<TextView>(R.id.tvChatMsg).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvChatMsg).text = "Currently Offline"
        } else {
            if (data.call_status == "1" || data.chat_status == "1") {
                root.findViewById<TextView>(R.id.iv_callWithAstro).setTextColor(ContextCompat.getColor(root.context, R.color.white))
                root.findViewById<TextView>(R.id.tvChatMsg).visibility = View.GONE
            } else {
                root.findViewById<TextView>(R.id.iv_callWithAstro).setTextColor(ContextCompat.getColor(root.context, R.color.white))
                root.findViewById<TextView>(R.id.iv_callWithAstro).setBackgroundResource(R.drawable.rectangle_green)
                root.findViewById<TextView>(R.id.tvChatMsg).visibility = View.GONE
            }
        }

        // A tap on the row opens the profile, while a tap on the button starts a call.
        root.findViewById<FrameLayout>(R.id.ll_astroItemForChat).setOnClickListener {
            fragment.openAstrologerProfile(root, data)
        }
        root.findViewById<TextView>(R.id.iv_callWithAstro).setOnClickListener {
            fragment.startAstrologerCall(root, data)
        }

    }
}
