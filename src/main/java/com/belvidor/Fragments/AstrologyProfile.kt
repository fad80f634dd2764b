/*
 * Shows one astrologer's details and reviews, using param1 as the astrologer id in two requests
 * that onViewCreated starts together. The profile request shows the progress dialog and fills the
 * header through fillProfile. The reviews request runs without the dialog and binds its own list.
 * onAttach must run first to set ctx and inject apiService, which onViewCreated uses for the
 * dialog and both requests.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvidor.R
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp
import com.squareup.picasso.Picasso
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * One astrologer's profile and reviews; param1 is the astrologer id. The back arrow pops the
 * fragment back stack.
 */
class AstrologyProfile : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach; onViewCreated needs it to build the dialog.
     */
    private var ctx: Context? = null
    private var utilities = Utilities()

    /**
     * Injected in onAttach; as a lateinit property it throws if read before that.
     */
    @Inject
    internal lateinit var apiService: ApiService
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_astrology_profile, container, false)
    }

    /**
     * The two requests run independently, so either the header or the review list may fill first.
     * A failure in one leaves the other's views as they are.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).text = "Astrologer Profile"
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        dialog = utilities.dialog(ctx!!)
        getAstroProfile()
        getAstroReviews()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Only the first item of data is shown. A false status or an error response shows the server's
     * message, or a fixed text when there is no body.
     */
    private fun getAstroProfile() {
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.getAstroProfileRes("fetch_astrolodger_profile", "" + param1)
            .enqueue(object : Callback<AllApiResponse.AllAstroForCallRes> {
                override fun onResponse(call: Call<AllApiResponse.AllAstroForCallRes>, response: Response<AllApiResponse.AllAstroForCallRes>) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful && response.body()!!.status) {
                        fillProfile(response.body()!!.data[0])
                    } else
                        showSnackBarMsg("Sorry! ${response.body()?.message ?: "Something went wrong"}")
                }

                override fun onFailure(call: Call<AllApiResponse.AllAstroForCallRes>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBarMsg("Sorry! Something went wrong")
                }
            })
    }

    private fun fillProfile(astro: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        val v = requireView()
        // The picture comes from ImagesPath plus profile_pic, with the launcher icon on error;
        // tapping it opens the same image in a dialog.
        val ivPic = v.findViewById<ImageView>(R.id.iv_profilePic)
        Picasso.with(ctx)
            .load(Uri.parse(AppConstants.ImagesPath + astro.profile_pic))
            .error(R.mipmap.ic_launcher_round)
            .into(ivPic)
        ivPic.setOnClickListener {
            utilities.showDailog(requireActivity(), Uri.parse(AppConstants.ImagesPath + astro.profile_pic))
        }
        v.findViewById<TextView>(R.id.tv_profileName).text = astro.display_name
        v.findViewById<TextView>(R.id.tv_profileLang).text = astro.user_language
        v.findViewById<TextView>(R.id.tv_profileExp).text = "Exp: " + astro.user_experience + " year"
        v.findViewById<TextView>(R.id.tv_profileSkills).text = astro.user_skill
        v.findViewById<TextView>(R.id.tv_shortBio).text = astro.short_bio
        v.findViewById<TextView>(R.id.tv_longBio).text = astro.long_bio
        // Both prices swap "per mnt" for "min", so "10 per mnt" gives "Chat: ₹10 min".
        v.findViewById<TextView>(R.id.tv_chatPrice).text = "Chat: \u20B9" + astro.chat_per_mnt.replace("per mnt", "min")
        v.findViewById<TextView>(R.id.tv_callPrice).text = "Call: \u20B9" + astro.per_min_charge.replace("per mnt", "min")
        // review_by_user must parse as a float, as in the lists
        if (astro.review_by_user != null && astro.review_by_user != "")
            v.findViewById<RatingBar>(R.id.rb_profileRating).rating = astro.review_by_user.toFloat()
        // A missing or empty total hides the count, while the rating bar above is simply left
        // unchanged when there is no rating.
        if (astro.total_review != null && astro.total_review != "") {
            v.findViewById<TextView>(R.id.tv_profileReviews).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.tv_profileReviews).text = astro.total_review + " Reviews"
        } else
            v.findViewById<TextView>(R.id.tv_profileReviews).visibility = View.GONE
    }

    /**
     * Loads reviews without the dialog and binds each one into item_astro_review. Its click
     * handler does nothing, and every review_rate must parse as a float.
     */
    private fun getAstroReviews() {
        apiService.getAllAstroReviewsRes("fetch_astrolodger_reviews", "" + param1)
            .enqueue(object : Callback<AllApiResponse.AllAstroReviewsRes> {
                override fun onResponse(call: Call<AllApiResponse.AllAstroReviewsRes>, response: Response<AllApiResponse.AllAstroReviewsRes>) {
                    if (response.isSuccessful && response.body()!!.status) {
                        requireView().findViewById<RecyclerView>(R.id.rv_reviews).setUp(response.body()!!.data, R.layout.item_astro_review, {
                            findViewById<TextView>(R.id.tv_reviewName).text = it.user_name
                            findViewById<TextView>(R.id.tv_reviewDate).text = it.review_date
                            findViewById<RatingBar>(R.id.rb_reviewRate).rating = it.review_rate.toFloat()
                            findViewById<TextView>(R.id.tv_reviewText).text = it.review_msg
                        }, { _, _ -> }, LinearLayoutManager(ctx))
                    } else
                        showSnackBarMsg("Sorry! ${response.body()?.message ?: "Something went wrong"}")
                }

                // A failure closes no dialog, because this request never opened one.
                override fun onFailure(call: Call<AllApiResponse.AllAstroReviewsRes>, t: Throwable) {
                    t.printStackTrace()
                    showSnackBarMsg("Sorry! Something went wrong")
                }
            })
    }

    private fun showSnackBarMsg(str: String) {
        // The snackbar is anchored on ll_astroProfile rather than on the root view.
        utilities.snackBar(requireView().findViewById(R.id.ll_astroProfile), str)
    }

    /**
     * Stores the context and injects apiService; both are needed before onViewCreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        ((context as Activity).application as AppController).component.inject(this)
    }

    override fun onClick(v: View?) {
        // Only the back arrow is handled; it pops the activity's fragment back stack.
        when (v!!.id) {
            R.id.img_back -> requireActivity().supportFragmentManager.popBackStack()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AstrologyProfile().apply {
                // Packs both strings into the arguments that onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
