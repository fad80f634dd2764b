/*
 * Shows a list of astrologers fetched from the API and starts a chat with one of them after a
 * chain of checks. onAttach stores the context and listener and fills apiService; onViewCreated
 * then binds each row from astrlogerMutableLst and starts the first fetch. Every later fetch
 * (swipe, search text, sort filter, returning from chat) refills that same list in place and
 * notifies the adapter. A chat tap runs sign-in check, then wallet balance call, then busy-status
 * call, then opens P2PChatDetailJava for a result. The single progress dialog is shown and
 * dismissed around most of these calls.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.Paint
import android.graphics.PorterDuff

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.P2PChatDetailJava
import com.belvidor.R
import com.belvidor.SignInScreen
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_astrologers_lst_for_chat.view.*
import kotlinx.android.synthetic.main.item.view.*
import kotlinx.android.synthetic.main.item_astro_list_for_chat.view.*
import kotlinx.android.synthetic.main.item_astro_skill_recycle.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Implements View.OnClickListener so the back, search, filter and filter-header views can all
 * route to the one onClick below.
 */
class AstrologersLstForChat : Fragment(),View.OnClickListener {
    /**
     * Set in onAttach from the host and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    private var TAG = "AstrologersLstForChat "
    /**
     * Supplies the dialog, connectivity check, snackbar, image zoom and fragment replace used
     * throughout.
     */
    var utilities = Utilities()
    /**
     * Created in onViewCreated; the chat tap and the wallet and SMS calls read userId from it, so
     * they depend on that having run.
     */
    var sharedPref: SharedPref? = null
    /**
     * Filled by component.inject in onAttach; every network method here uses it, so none may run
     * before attach.
     */
    @Inject
    internal lateinit var apiService: ApiService
    /**
     * One progress dialog shared by all API calls; the show guards check isShowing so overlapping
     * calls do not show it twice.
     */
    private var dialog: Dialog? = null
    /**
     * Id of the astrologer whose chat screen was last opened; it is passed back into
     * chkInternetAndCallApi on reload.
     */
    private var choosedItem=""
    /**
     * Backing list handed to the RecyclerView in onViewCreated. Fetches clear and refill this same
     * instance rather than replacing it, because the adapter keeps a reference to it.
     */
    private var astrlogerMutableLst: MutableList<AllApiResponse.AllAstroForChatRes.AllAstroForChatItem>? = null
    /**
     * Set in onAttach; the many ctx!! uses rely on attach coming first, which the fragment
     * lifecycle ensures.
     */
    var ctx: Context? = null

    /**
     * Bound to the main looper so the delayed search fetch runs on the UI thread; it is set to
     * null in onDestroy.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())

   companion object {
       // Builds the fragment with both strings stored in its arguments, so they survive recreation
       // and are restored in onCreate.
       @JvmStatic
       fun newInstance(param1: String, param2: String) =
           AstrologersLstForChat().apply {
               arguments = Bundle().apply {
                   putString(ARG_PARAM1, param1)
                   putString(ARG_PARAM2, param2)
               }
           }
   }

    /**
     * Restores param1 and param2 from the arguments written by newInstance when arguments exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_astrologers_lst_for_chat, container, false)
    }

    /**
     * Wires the whole screen in one pass: row binding, first fetch, search watcher, list divider,
     * swipe refresh, header clicks and the sort filter list. The list must be created before setUp
     * so the adapter and later fetches share it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        astrlogerMutableLst = ArrayList()

        //shared pref instance
        sharedPref = SharedPref(ctx!!)

        // Built once here and reused by every API method, which all dereference it with !!.
        dialog = utilities.dialog(ctx!!)

        //set toolbar text....
        requireView().tv_title.text="Chat With Astrologer"
        //toolbar back button click....
        requireView().img_back.setOnClickListener(this)

        // Search and filter icons are both revealed; onClick then decides which of llSearch or
        // llFilter is shown.
        requireView().iv_search.visibility=View.VISIBLE
        requireView().ivFilter.visibility=View.VISIBLE

        requireView().llSearchH.visibility=View.VISIBLE

        // Vertical linear layout for the astrologer rows.
        requireView().rv_astroForChat.setHasFixedSize(true)
        val layoutManager =  LinearLayoutManager(context)
        layoutManager.orientation=RecyclerView.VERTICAL
        requireView().rv_astroForChat.layoutManager=layoutManager

        //astro for chat bind....
        requireView().rv_astroForChat.setUp(astrlogerMutableLst!!,R.layout.item_astro_list_for_chat,{
            // Row binder for one astrologer: the block runs with the row view as receiver and it
            // as the item. Every optional view is set both ways (VISIBLE or GONE) so a row reused
            // for another astrologer does not keep the previous one's state.
            val itemView = this
            itemView.tv_astroName.text=it.display_name
            itemView.tv_astroLang.text=it.user_language
            // Experience is shown as given, e.g. "5" becomes "Exp: 5 year".
            itemView.tv_astroExperience.text = "Exp: "+it.user_experience+" year"
            //astro per mnt chat price...
            if (it.chat_per_mnt_discnt != ""&& it.chat_per_mnt_discnt!="0") {
                // A discount other than "" and "0" shows chat_per_mnt as the current price,
                // chat_per_mnt_amount struck through as the old price, and a badge such as "20%
                // Off"; "per mnt" is rewritten to "min" in both, e.g. "10 per mnt" becomes "10
                // min".
                itemView.tv_astroCurrentPrice.text = "\u20B9"+it.chat_per_mnt.replace("per mnt","min")
                itemView.tv_astroOldPrice.text = "\u20B9"+it.chat_per_mnt_amount.replace("per mnt","min")
                itemView.tv_astroPriceFlat.text = it.chat_per_mnt_discnt + "% Off"
                itemView.tv_astroOldPrice.paintFlags = itemView.tv_astroOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.tv_astroOldPrice.visibility = View.VISIBLE
                itemView.tv_astroPriceFlat.visibility = View.VISIBLE
            } else {
                itemView.tv_astroCurrentPrice.text = "\u20B9"+it.chat_per_mnt.replace("per mnt","min")
                itemView.tv_astroOldPrice.visibility = View.GONE
                itemView.tv_astroPriceFlat.visibility = View.GONE
            }

            // Skills are always shown as chips in rv_astroSkills rather than as plain text.
            itemView.tv_skillLst.visibility=View.GONE
            itemView.rv_astroSkills.visibility=View.VISIBLE

            //rating
            if(it.review_by_user!=null && it.review_by_user!="") {
                // review_by_user must hold a decimal number string; it drives both the star bar
                // and the two-decimal label, e.g. "4.5" gives "4.50".
                itemView.iv_astroRating.visibility=View.VISIBLE
                itemView.tvReviewAvr.visibility=View.VISIBLE
                itemView.tvReviewAvr.text = String.format("%.2f",it.review_by_user.toFloat())
                itemView.iv_astroRating.rating = it.review_by_user.toFloat()
            }else{
                itemView.iv_astroRating.visibility=View.GONE
                itemView.tvReviewAvr.visibility=View.GONE
            }
            //review
            if(it.total_review!=null && it.total_review!="") {
                // A non-empty total_review such as "12" shows as "12 Reviews"; null or empty hides
                // the view.
                itemView.iv_astroReview.visibility=View.VISIBLE
                itemView.iv_astroReview.text = it.total_review+" Reviews"
            }else{
                itemView.iv_astroReview.visibility=View.GONE
            }

            //max wait time is available for Astro for User Response...
            if(it.user_max_remain_time!=null && it.user_max_remain_time!=""&& it.user_max_remain_time!="0") {

                // Bell and wait time appear only when user_max_remain_time is non-null, non-empty
                // and not "0".
                itemView.ivBell.visibility=View.VISIBLE
                itemView.tvWaitTime.visibility=View.VISIBLE

                itemView.ivBell.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemView.ivBell.setColorFilter(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.red
                            ), PorterDuff.Mode.SRC_IN
                        )
                        // Tapping the bell tints it red and posts the SMS notification request
                        // with this row's name, wait time and id.
                        smsNotificationForUser(it.display_name, it.user_max_remain_time, it.id)
                    }
                })

                // wait time is given in seconds
                val d = it.user_max_remain_time.toDouble()
                // The wait value is in seconds. For 125: min is 2.083, hour is 0, whole minutes 2,
                // seconds floor(125 % 60) = 5, giving "2:5 min". For 3725: hour is floor(62.08 /
                // 60) = 1, giving "1 hrs" with minutes dropped.
                val min = d / 60

                val hour = Math.floor(min / 60).toInt()
                val remainingMin=Math.floor(min)
                val remainingMin2=(remainingMin-(60*hour)).toInt()
                val remainingSec = Math.floor((d % 60)).toInt()

                when (hour) {
                    0 -> itemView.tvWaitTime.text = remainingMin2.toString()+":"+remainingSec+" min"
                    else -> itemView.tvWaitTime.text = hour.toString()+" hrs"
                }

            } else {
                itemView.tvWaitTime.visibility=View.GONE
                itemView.ivBell.visibility=View.GONE
            }

            //skill set bind ...
            var list= mutableListOf<String>()
            // user_skill is split on commas into chips, so "Vedic,Tarot" gives two entries; a new
            // list and nested horizontal adapter are built on every bind.
            var newList= it.user_skill.toString().split(",")
            list.addAll(newList)
            itemView.rv_astroSkills.setUp(list,R.layout.item_astro_skill_recycle,{ rvSkillsContent ->
                this.tv_skillName.text = rvSkillsContent
            },{ _, _ ->
            },LinearLayoutManager(ctx,RecyclerView.HORIZONTAL,false))

            //Astro profile....
            val circularProgressDrawable = CircularProgressDrawable(ctx as Activity)
            // Spinner shown while Picasso loads the picture; the cast needs ctx to be an Activity,
            // which onAttach also requires.
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()
            // A null picture becomes empty text, so the load URL is AppConstants.ImagesPath alone
            // and the error icon covers a failed load.
            val img= if(it.profile_pic!=null){
                it.profile_pic
            }else{
                ""
            }
            //profile Pic dailog zoom
            if(it.profile_pic!=null) {
                // Zoom is offered only when a picture exists; the else branch clears the listener
                // so a reused row does not open an earlier astrologer's picture.
                itemView.iv_astroImg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        utilities.showDailog(
                            requireActivity(),
                            Uri.parse(AppConstants.ImagesPath + it.profile_pic)
                        )
                    }
                })
            } else {
                itemView.iv_astroImg.setOnClickListener(null)
            }


            Picasso
                .with(itemView.context)
                .load(Uri.parse(AppConstants.ImagesPath +img))
                .placeholder(circularProgressDrawable)
                .error(R.mipmap.ic_launcher_round)
                .into(itemView.iv_astroImg)

            //astro chat call...

            itemView.iv_callWithAstro.visibility=View.GONE
            // On this screen the call button is always hidden and only the chat button shows.
            itemView.tv_chatWithAstro.visibility=View.VISIBLE

            //chat button state from chat and call status...
                if (it.chat_status =="1"|| it.call_status =="1") {
                    // Busy when either chat_status or call_status is "1"; otherwise the button
                    // reads "Chat" on green.
                    itemView.tv_chatWithAstro.setBackgroundResource(R.drawable.rectangle_red)
                    itemView.tv_chatWithAstro.text = "Busy"
                } else {
                    itemView.tv_chatWithAstro.setBackgroundResource(R.drawable.rectangle_green)
                    itemView.tv_chatWithAstro.text = "Chat"
                }
                // An inactive astrologer gets the grey rounded style and an "Currently Offline"
                // note, overriding the background chosen above while keeping its text.
                if (it.astro_chat_active == "0") {
                    itemView.tv_chatWithAstro.setBackgroundResource(R.drawable.rectangle_rouded)
                    itemView.tv_chatWithAstro.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.grey
                        )
                    )
                    itemView.tvChatMsg.visibility = View.VISIBLE
                    itemView.tvChatMsg.text = "Currently Offline"
                } else if (it.chat_status !="1" && it.call_status !="1") {
                    // Active and free: white text on green, no note.
                    itemView.tv_chatWithAstro.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                    itemView.tv_chatWithAstro.setBackgroundResource(R.drawable.rectangle_green)
                    itemView.tvChatMsg.visibility = View.GONE
                } else {
                    itemView.tv_chatWithAstro.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                    itemView.tvChatMsg.visibility = View.GONE
                }
            // Both the name and the whole row open AstrologyProfile for this astrologer's id in
            // fl_astroLstForChat.
            itemView.tv_astroName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                        //call for astro profile....
                        utilities.enterNextReplaceFragment(R.id.fl_astroLstForChat, AstrologyProfile.newInstance(""+it.id,""), requireFragmentManager())
                }
            })
            itemView.ll_astroItemForChat.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //call for astro profile....
                    utilities.enterNextReplaceFragment(R.id.fl_astroLstForChat, AstrologyProfile.newInstance(""+it.id,""), requireFragmentManager())

                }
            })
            // Chat tap entry point of the check chain.
            itemView.tv_chatWithAstro.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A guest (empty userId) is sent to SignInScreen; SINGLE_TOP and CLEAR_TOP
                    // reuse an existing sign-in screen in the task instead of stacking a new one.
                    if(sharedPref!!.userId==""){
                        val intent = Intent(itemView.context, SignInScreen::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    } else {
                        // Only an astrologer with chat_status "0" and astro_chat_active "1"
                        // reaches the balance check; any other status, including empty, does
                        // nothing.
                        if (it.chat_status == "0" && it.astro_chat_active=="1")
                        checkAvailableWalletBalanceForChat(it)
                    }
                }
            })

        },{ _, _ ->
        })

        //call api for get all astro list for chat...
        chkInternetAndCallApi("")

        // Replaces the layout manager set earlier with a new vertical one; the divider below still
        // reads orientation from the first.
        requireView().rv_astroForChat.layoutManager = LinearLayoutManager(context)

        // Each text change posts a fetch filtered by the current search text one second later,
        // without the progress dialog.
        requireView().et_chatMsg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                handler!!.postDelayed({
                    try {
                        // Exceptions here, such as requireView after the view is gone, are caught
                        // and dropped.
                        getAllAstrologersLst("","","",requireView().et_chatMsg.text.toString(),false)
                    }catch (e :Exception){

                    }
                }, 1000L)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        //divider of item...
        val dividerItemDecoration = DividerItemDecoration(requireView().rv_astroForChat.context,
            layoutManager.getOrientation())
        // Draws a line between rows along the list's orientation.
        requireView().rv_astroForChat.addItemDecoration(dividerItemDecoration)


        //call API again on swipe refresh
        requireView().swipe_refresh.setOnRefreshListener {
            // The spinner is stopped at once; progress is shown by the dialog inside the fetch
            // instead.
            requireView().swipe_refresh.isRefreshing=false

            //call api for get all astro list for chat...
            chkInternetAndCallApi("")
        }
        //click
        requireView().iv_search.setOnClickListener(this)
        requireView().ivFilter.setOnClickListener(this)
        requireView().llFilter.setOnClickListener(this)

        //filter data
        val listFilter=resources.getStringArray(R.array.filter).toMutableList()
        //filter Binding...
        requireView().rvFilter.setUp(listFilter,R.layout.item,{ s ->
            this.tvCategory.text=s
        },{ v, i ->
            if(listFilter.get(i).split(":")[0]=="Experience" && listFilter.get(i).split(":")[1]=="High to Low") {
                // Each R.array.filter entry must have the form "Key:Value" with a colon, since
                // index 1 is read. "Price:Low to High", for example, fetches sorted by
                // chat_per_mnt asc; entries matching none of the four pairs fetch nothing but
                // still close the panel.
                getAllAstrologersLst("", "user_experience","desc","",true)
            }else if(listFilter.get(i).split(":")[0]=="Experience" && listFilter.get(i).split(":")[1]=="Low to High"){
                getAllAstrologersLst("", "user_experience","asc","",true)
            }
            else if(listFilter.get(i).split(":")[0]=="Price" && listFilter.get(i).split(":")[1]=="High to Low") {
                getAllAstrologersLst("", "chat_per_mnt","desc","",true)
            }else if(listFilter.get(i).split(":")[0]=="Price" && listFilter.get(i).split(":")[1]=="Low to High") {
                getAllAstrologersLst("", "chat_per_mnt","asc","",true)
            }

            // After any choice the filter card folds and the arrow flips back to up, matching
            // onClick's closed state.
            requireView().ivDown.visibility=View.GONE
            requireView().ivUp.visibility=View.VISIBLE
            requireView().cardView.visibility=View.GONE

        },
                LinearLayoutManager(context)
        )

        // Calls the superclass after all wiring.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Fetches only when connected, with the dialog shown; offline shows a snackbar and leaves the
     * current list as it is.
     */
    private fun chkInternetAndCallApi(strItemResultCodeId: String) {
        if (utilities.isConnected(ctx!!)) {
            //call api for get all astro list for chat...
            getAllAstrologersLst(strItemResultCodeId,"","","",true)
        } else {
            showSnackBar("Sorry! ${ctx!!.getString(R.string.please_check_your_internet_connection)}")
        }
    }

    /**
     * Asks the server how much chat time the user's balance buys at this astrologer's per-minute
     * price, then either proceeds to the busy check or explains the shortfall.
     */
    internal fun checkAvailableWalletBalanceForChat(astroDetail: AllApiResponse.AllAstroForChatRes.AllAstroForChatItem) {
        // The dialog is shown only while the activity is not finishing and no other call already
        // shows it.
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.checkAvailableBalanceForChatCall("user_balance_for_chat_check",""+astroDetail.id,""+sharedPref!!.userId,""+astroDetail.chat_per_mnt)
            .enqueue(object : Callback<AllApiResponse.CheckAvailableBalanceForChatCall>{
                override fun onResponse(call: Call<AllApiResponse.CheckAvailableBalanceForChatCall>, response: Response<AllApiResponse.CheckAvailableBalanceForChatCall>) {
                    // Dismissed first so every outcome below leaves the screen usable.
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful && response.body()!!.status) {
                        Log.e(TAG, "user_balance_for_chat_check res =" + Gson().toJson(response.body()))
                        //data == in second
                        val min= (response.body()!!.data.toInt())/60
                        // data is seconds and integer division floors it, e.g. 450 gives 7
                        // minutes; with a minimum of 5 the chat proceeds, with 10 it shows the
                        // shortfall message.
                        if(min>=sharedPref!!.minimumTimeForChatInMinute)
                            checkAstroBusyStatus(astroDetail)
                        else
                            showSnackBar("Sorry! You should have minimum ${sharedPref!!.minimumTimeForChatInMinute} minutes balance")
                    } else {
                        showSnackBar("Sorry! ${response.body()?.message ?: "Something went wrong"}")
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.CheckAvailableBalanceForChatCall>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBar("Sorry! Something went wrong")
                }
            })
    }

    /**
     * Final check before opening chat: a true status means the astrologer became busy, so the list
     * is refreshed to show that.
     */
    private fun checkAstroBusyStatus(astroDetail: AllApiResponse.AllAstroForChatRes.AllAstroForChatItem) {
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.checkAstroBusyStatus("astro_busy_status",astroDetail.id)
            .enqueue(object : Callback<AllApiResponse.AstroBusyStatusRes>{
                override fun onResponse(call: Call<AllApiResponse.AstroBusyStatusRes>, response: Response<AllApiResponse.AstroBusyStatusRes>) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    // The list reload here uses choosedItem from the previous chat, since this
                    // astrologer's id is not stored yet.
                    if (response.isSuccessful && response.body()!!.status) {
                        showSnackBar("Astro is busy")
                        //reload data
                        chkInternetAndCallApi(""+choosedItem)//get Astrologer List
                    } else {
                        // Any response that is not a successful true status, including an HTTP
                        // error, opens the chat screen with this astrologer's id, picture, name
                        // and price and an empty order id and status.
                        val intent = Intent(context, P2PChatDetailJava::class.java)
                        val bundle = Bundle()
                        bundle.putString("chatOrderID", "")
                        bundle.putString("oppositPersonId", astroDetail.id)
                        bundle.putString("oppositPersonImg", astroDetail.profile_pic)
                        bundle.putString("astroName", astroDetail.display_name)
                        bundle.putString("astroPrice", astroDetail.chat_per_mnt)
                        bundle.putString("status", "")
                        intent.putExtras(bundle)
                        // Remembered before launch so onActivityResult can reload with it.
                        choosedItem=astroDetail.id
                        // Request code 200; onActivityResult reloads for any code and result.
                        startActivityForResult(intent,200)
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.AstroBusyStatusRes>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBar("Sorry! Something went wrong")
                }
            })
    }

    /**
     * Does nothing once the fragment's view is gone, so late callbacks do not touch a destroyed
     * layout.
     */
    private fun showSnackBar(msg: String) {
        view?.let { utilities.snackBar(it.rl_header, msg) }
    }

     /**
      * Fetches astrologers with optional sort column, direction and name search; empty strings
      * leave that option unset. isShow controls the dialog: the user-started fetches pass true,
      * the typing search passes false.
      */
     internal fun getAllAstrologersLst(strItemResultCodeId: String,
                                      order_by: String,
                                      sort_by: String,
                                     search_name:String,
                                     isShow:Boolean) {

         // The second if is the body of the first, so the dialog is touched only when isShow is
         // true.
         if(isShow)
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()

        // The first argument is the action name for the endpoint; the server applies the sort and
        // search.
        apiService.getAllAstroForChat("fetch_astrolodger_for_chat",order_by,sort_by,search_name)
            .enqueue(object : Callback<AllApiResponse.AllAstroForChatRes> {
                override fun onResponse(call: Call<AllApiResponse.AllAstroForChatRes>, response: Response<AllApiResponse.AllAstroForChatRes>) {

                    // Mirrors the show step so a silent search never dismisses a dialog another
                    // call opened.
                    if(isShow)
                    if (dialog!!.isShowing) dialog!!.dismiss()

                    try {

                        // The outer try drops any exception from handling the response, such as a
                        // missing body or view.
                        if (response.isSuccessful && response.body()!!.status) {
                            // Cleared and refilled in place so the adapter's list reference stays
                            // valid.
                            astrlogerMutableLst!!.clear()
                            astrlogerMutableLst!!.addAll(response.body()!!.data)

                            try {
                                // Full refresh since the whole list may have changed order or
                                // length.
                                requireView().rv_astroForChat.adapter!!.notifyDataSetChanged()

                            } catch (e: Exception) {
                                Log.e(TAG, "adapter notify excep=$e")
                            }
                        } else {
                            showSnackBar("Sorry! ${response.body()?.message ?: "Something went wrong"}")
                        }
                    }catch (e:Exception){

                    }
                }

                // A transport failure keeps the previous list and only shows a message.
                override fun onFailure(call: Call<AllApiResponse.AllAstroForChatRes>, t: Throwable) {
                    t.printStackTrace()

                    if(isShow)
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBar("Sorry! Something went wrong")
                }
            })
    }

    /**
     * Runs when P2PChatDetailJava returns; the list is reloaded so busy and online states reflect
     * the finished chat.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG + "onActivityResult ", "requestCode=$requestCode \nresultCode=$resultCode\ndata=$data")
        chkInternetAndCallApi("$choosedItem")
    }

    /**
     * Forwards a Uri to the host through the listener; it does nothing when detached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Runs before onViewCreated, so ctx, listener and apiService are ready for the setup there.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx=context
        // The host activity must implement OnFragmentInteractionListener or attaching fails with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        ((context as Activity).application as AppController).component.inject(this)
    }

    /**
     * Drops the host reference so a detached fragment does not hold its activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Header clicks: back pops this fragment, search and filter icons swap which bar is shown and
     * close the sort card, and the filter bar toggles the card.
     */
    override fun onClick(v: View) {
        when(v.id){
            // Pops the back stack of the manager this fragment was added to.
            R.id.img_back->{requireFragmentManager().popBackStack()}
            R.id.iv_search->{
                requireView().llSearch.visibility=View.VISIBLE
                requireView().llFilter.visibility=View.GONE
                requireView().cardView.visibility=View.GONE
            }
            R.id.ivFilter->{
                requireView().llSearch.visibility=View.GONE
                requireView().llFilter.visibility=View.VISIBLE
                requireView().cardView.visibility=View.GONE
            }
            // ivDown shows while the card is open and ivUp while it is closed.
            R.id.llFilter->{
                if(requireView().cardView.visibility==View.VISIBLE){
                    requireView(). ivDown.visibility=View.GONE
                    requireView().ivUp.visibility=View.VISIBLE
                    requireView().cardView.visibility=View.GONE
                }else{
                    requireView().cardView.visibility=View.VISIBLE
                    requireView().ivDown.visibility=View.VISIBLE
                    requireView().ivUp.visibility=View.GONE
                }

            }
        }
    }

    /**
     * Clears the handler reference before the fragment is destroyed.
     */
    override fun onDestroy() {
        handler=null
        super.onDestroy()
    }

    /**
     * Posts sms_notification_for_user with the signed-in user id, astrologer name, wait time and
     * astrologer id.
     */
    internal fun smsNotificationForUser(astro: String,
                                       waitTime: String,
                                      astro_id:String) {

        // Checks dialog for null, unlike the other calls, so this also works if the dialog was not
        // created.
        if (!requireActivity().isFinishing && dialog!=null && !dialog!!.isShowing) dialog!!.show()

        apiService.smsNotificationForUser("sms_notification_for_user",sharedPref!!.userId,astro,waitTime,astro_id)
            .enqueue(object : Callback<AllApiResponse.UserForgetPsdRes> {
                override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>, response: Response<AllApiResponse.UserForgetPsdRes>) {

                    // Dismisses on every response, success or not.
                    if (dialog!=null  &&  dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful ) {
                        // Only a successful HTTP response shows the server's message; other
                        // responses end silently.
                        showSnackBar(response.body()!!.message)
                    }

                }
                // Failures are only logged and the dialog closed; the bell stays tinted red.
                override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!=null  &&  dialog!!.isShowing) dialog!!.dismiss()

                }
            })
    }
}
