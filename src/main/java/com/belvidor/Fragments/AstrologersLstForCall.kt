/*
 * Lists astrologers who take calls, lets the user search and sort them, starts a paid call and
 * follows that call until it ends. Each load from fetch_astrolodger_for_call refills
 * astrlogerMutableLst, which the RecyclerView adapter holds. AstrologerCallRowBinder binds each
 * row and sends its taps back through the internal methods here. A call runs as a chain of
 * requests: checkAvailableWalletBalanceForCall, then checkAstroBusyStatus, then callToAstrologer.
 * Its callback and the webHookListDetail poll share callAstro, callSeconds, isTaskRunning,
 * answerCallCount and timer. onAttach must run first, since it sets ctx and injects apiService,
 * which onViewCreated and every request depend on.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp
import com.google.gson.Gson

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AstrologersLstForCall : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var TAG = "AstrologersLstForCall "
    /**
     * Supplies the progress dialog, the connectivity check, snackbars and the fragment replacement
     * used below.
     */
    var utilities = Utilities()
    /**
     * Created in onViewCreated from ctx; supplies userId and minimumTimeForCallInMinute to the
     * requests.
     */
    var sharedPref: SharedPref? = null
    /**
     * Filled by the AppController component in onAttach; as a lateinit property it throws if read
     * before that.
     */
    @Inject
    internal lateinit var apiService: ApiService
    /**
     * One progress dialog shared by the requests. Each request shows it only when it is not
     * already showing and dismisses it only when it is showing, so overlapping requests share it
     * and the first reply to arrive hides it.
     */
    private var dialog: Dialog? = null
    private var astrlogerMutableLst: MutableList<AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel>? = null
    /**
     * A single binder serves every row and is also handed to each click listener that the internal
     * methods below build.
     */
    private val rowBinder = AstrologerCallRowBinder(this)
    /**
     * Set in onAttach; onViewCreated and chkInternetAndCallApi read it with !!, so it must be set
     * by then.
     */
    var ctx: Context? = null

    /**
     * Posts on the main thread. AstrologerSearchWatcher reads it with !!, while the live-call poll
     * uses ?. and so stops posting once onDestroy clears it.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())

    // call state, read and written by CallToAstrologerCallback and the call timer
    var tvLiveStatus: TextView? = null
    var tvCountTimer: TextView? = null
    var tvTryAgain: TextView? = null
    var tvFailedCount: TextView? = null
    /**
     * Holds the running CallCountDownTimer so that the ended state can cancel it.
     */
    var timer: CountDownTimer? = null
    var noOfFailedCallCount = 0
    /**
     * Only 0 or 1 here: it makes repeated answered polls start the timer once, and it is reset to
     * 0 when the call ends.
     */
    var answerCallCount = 0
    /**
     * Set true by callToAstrologer; poll replies that arrive while it is false are dropped, which
     * ends the poll loop.
     */
    var isTaskRunning = false
    /**
     * Astrologer of the latest call attempt; Try Again and updateAstrologerCallStatus read it with
     * !!, so callToAstrologer must have run first.
     */
    private var callAstro: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel? = null
    /**
     * Seconds the balance buys, taken from the balance check; the countdown later runs for this
     * many seconds.
     */
    private var callSeconds = 0

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AstrologersLstForCall().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the two strings back only when arguments were set.
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_astrologers_lst_for_call, container, false)
    }

    /**
     * Sets up the list, search and filters, then starts the first load. The list and its adapter
     * are created before chkInternetAndCallApi, so the load's reply finds an adapter to notify.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter keeps this list instance; loads refill it in place.
        astrlogerMutableLst = ArrayList()
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)

        view.findViewById<TextView>(R.id.tv_title).text = "Call With Astrologer"
        view.findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_search).visibility = View.VISIBLE
        view.findViewById<View>(R.id.ivFilter).visibility = View.VISIBLE
        view.findViewById<View>(R.id.llSearchH).visibility = View.VISIBLE

        tvLiveStatus = view.findViewById(R.id.tvLiveStatus)
        tvCountTimer = view.findViewById(R.id.tvCountTimer)
        tvTryAgain = view.findViewById(R.id.tvTryAgain)
        tvFailedCount = view.findViewById(R.id.tvFailedCount)
        // enabled again by CallToAstrologerCallback after a missed call
        tvTryAgain!!.setOnClickListener { checkAvailableWalletBalanceForCall(callAstro!!) }

        val rvAstro = view.findViewById<RecyclerView>(R.id.rv_astroForCall)
        val layoutManager = LinearLayoutManager(context)
        rvAstro.layoutManager = layoutManager
        // Row taps go to AstrologerSelectionIgnorer, because each row sets its own click targets
        // in rowBinder.
        rvAstro.setUp(astrlogerMutableLst!!, R.layout.item_astro_list_for_chat, rowBinder, AstrologerSelectionIgnorer)
        rvAstro.addItemDecoration(DividerItemDecoration(rvAstro.context, layoutManager.orientation))

        // First load, with no order, sort or search values and with the progress dialog.
        chkInternetAndCallApi()

        // Typed text runs a search through AstrologerSearchTask with blank order and sort values
        // and without the dialog.
        view.findViewById<EditText>(R.id.et_chatMsgC).addTextChangedListener(AstrologerSearchWatcher(this))

        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener {
            // the progress dialog shows the reload instead of the swipe spinner
            swipeRefresh.isRefreshing = false
            chkInternetAndCallApi()
        }
        view.findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)
        view.findViewById<View>(R.id.ivFilter).setOnClickListener(this)
        view.findViewById<View>(R.id.llFilter).setOnClickListener(this)

        // entries are "Group:Order", as in the chat list
        val listFilter = resources.getStringArray(R.array.filter).toMutableList()
        // Each tap splits the entry at ':' and maps the two parts to a field and a direction; for
        // example "Price:Low to High" loads by per_min_charge asc. An entry that matches none of
        // the four loads nothing but still closes the card.
        view.findViewById<RecyclerView>(R.id.rvFilter).setUp(listFilter, R.layout.item, FilterItemBinder, { _, i ->
            if (listFilter[i].split(":")[0] == "Experience" && listFilter[i].split(":")[1] == "High to Low") {
                getAllAstrologersLst("user_experience", "desc", "", true)
            } else if (listFilter[i].split(":")[0] == "Experience" && listFilter[i].split(":")[1] == "Low to High") {
                getAllAstrologersLst("user_experience", "asc", "", true)
            } else if (listFilter[i].split(":")[0] == "Price" && listFilter[i].split(":")[1] == "High to Low") {
                getAllAstrologersLst("per_min_charge", "desc", "", true)
            } else if (listFilter[i].split(":")[0] == "Price" && listFilter[i].split(":")[1] == "Low to High") {
                getAllAstrologersLst("per_min_charge", "asc", "", true)
            }
            requireView().findViewById<View>(R.id.ivDown).visibility = View.GONE
            requireView().findViewById<View>(R.id.ivUp).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.cardView).visibility = View.GONE
        }, LinearLayoutManager(context))

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * When connected, reloads the whole list with the dialog; offline it only shows a snackbar and
     * leaves the current rows in place.
     */
    private fun chkInternetAndCallApi() {
        if (utilities.isConnected(ctx!!)) {
            getAllAstrologersLst("", "", "", true)
        } else {
            showSnackBar("Sorry! ${ctx!!.getString(R.string.please_check_your_internet_connection)}")
        }
    }

    /**
     * Loads astrologers by an order_by field, a sort_by direction and search_name. isShow governs
     * both showing and dismissing the dialog, so a search that passes false neither opens nor
     * closes it. A reply with status true replaces the rows. Any exception while handling the
     * reply, such as from requireView on a destroyed view, is dropped.
     */
    internal fun getAllAstrologersLst(order_by: String, sort_by: String, search_name: String, isShow: Boolean) {
        if (isShow)
            // Without braces, this inner if belongs to isShow: the dialog opens only when it is
            // asked for, the activity is not finishing and the dialog is not already showing.
            if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()

        apiService.getAllAstroRes("fetch_astrolodger_for_call", order_by, sort_by, search_name)
            .enqueue(object : Callback<AllApiResponse.AllAstroForCallRes> {
                override fun onResponse(call: Call<AllApiResponse.AllAstroForCallRes>, response: Response<AllApiResponse.AllAstroForCallRes>) {
                    if (isShow)
                        if (dialog!!.isShowing) dialog!!.dismiss()
                    try {
                        if (response.isSuccessful && response.body()!!.status) {
                            // Clears and refills the same list the adapter holds, then notifies
                            // the adapter, so the adapter itself is never replaced.
                            astrlogerMutableLst!!.clear()
                            astrlogerMutableLst!!.addAll(response.body()!!.data)
                            requireView().findViewById<RecyclerView>(R.id.rv_astroForCall).adapter!!.notifyDataSetChanged()
                        } else {
                            showSnackBar("Sorry! ${response.body()!!.message}")
                        }
                    } catch (e: Exception) {
                    }
                }

                // A failed request shows the snackbar whatever isShow was.
                override fun onFailure(call: Call<AllApiResponse.AllAstroForCallRes>, t: Throwable) {
                    t.printStackTrace()
                    if (isShow)
                        if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBar("Sorry! Something went wrong")
                }
            })
    }

    /**
     * Posts sms_notification_for_user with the signed-in user id, astrologer name, wait time and
     * astrologer id.
     */
    internal fun smsNotificationForUser(astro: String, waitTime: String, astro_id: String) {
        // Unlike the list load, this always shows the dialog. A successful reply shows the
        // server's message, and a failure only closes the dialog.
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.smsNotificationForUser("sms_notification_for_user", sharedPref!!.userId, astro, waitTime, astro_id)
            .enqueue(object : Callback<AllApiResponse.UserForgetPsdRes> {
                override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>, response: Response<AllApiResponse.UserForgetPsdRes>) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful) {
                        showSnackBar(response.body()!!.message)
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing) dialog!!.dismiss()
                }
            })
    }

    internal fun recallAstrologers(root: View, data: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        // Builds a BellClickListener with the shared binder and runs its onClick at once with the
        // row root.
        BellClickListener(rowBinder, root, data).onClick(root)
    }

    internal fun fillSkillName(root: View, skill: String) {
        // The row binder calls this once per skill chip, passing that chip's view and text.
        SkillNameBinder(root, skill)
    }

    internal fun showAstrologerPhoto(data: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        // Runs the listener with the fragment's root view, not the row, as the clicked view.
        ProfileImageClickListener(rowBinder, data).onClick(requireView())
    }

    internal fun openAstrologerProfile(root: View, data: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        // Row tap: runs ProfileOpenClickListener with the row root.
        ProfileOpenClickListener(rowBinder, root, data).onClick(root)
    }

    internal fun startAstrologerCall(root: View, data: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        // Call-button tap: runs CallStartClickListener with the row root.
        CallStartClickListener(rowBinder, root, data).onClick(root)
    }

    /**
     * First step of a call, also reached from Try Again. It asks how long the balance lasts at
     * this astrologer's per-minute charge, then moves on to the busy check.
     */
    internal fun checkAvailableWalletBalanceForCall(astroDetail: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.checkAvailableBalanceForChatCall("user_balance_for_chat_check", "" + astroDetail.id, "" + sharedPref!!.userId, "" + astroDetail.per_min_charge)
            .enqueue(object : Callback<AllApiResponse.CheckAvailableBalanceForChatCall> {
                override fun onResponse(call: Call<AllApiResponse.CheckAvailableBalanceForChatCall>, response: Response<AllApiResponse.CheckAvailableBalanceForChatCall>) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful && response.body()!!.status) {
                        Log.e(TAG, "user_balance_for_chat_check res =" + Gson().toJson(response.body()))
                        // data is the number of seconds the balance buys at this price
                        callSeconds = response.body()!!.data
                        // Integer division floors the minutes. callSeconds 299 gives 4, so with a
                        // minimum of 5 the alert shows; 300 gives 5, and the busy check runs.
                        if (callSeconds / 60 >= sharedPref!!.minimumTimeForCallInMinute)
                            checkAstroBusyStatus(astroDetail)
                        else
                            showAlert("Sorry! You should have minimum ${sharedPref!!.minimumTimeForCallInMinute} minutes balance")
                    } else {
                        // The safe call falls back to a fixed text when the body is null.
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
     * A reply with status true means busy: it shows a snackbar and reloads the list. Any other
     * reply, including an unsuccessful HTTP response, goes on to place the call. Only a network
     * failure ends the chain here.
     */
    private fun checkAstroBusyStatus(astroDetail: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        if (!requireActivity().isFinishing && !dialog!!.isShowing) dialog!!.show()
        apiService.checkAstroBusyStatus("astro_busy_status", astroDetail.id)
            .enqueue(object : Callback<AllApiResponse.AstroBusyStatusRes> {
                override fun onResponse(call: Call<AllApiResponse.AstroBusyStatusRes>, response: Response<AllApiResponse.AstroBusyStatusRes>) {
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    if (response.isSuccessful && response.body()!!.status) {
                        showSnackBar("Astro is busy")
                        chkInternetAndCallApi()
                    } else {
                        callToAstrologer(astroDetail)
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.AstroBusyStatusRes>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing) dialog!!.dismiss()
                    showSnackBar("Sorry! Something went wrong")
                }
            })
    }

    private fun callToAstrologer(astroDetail: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel) {
        callAstro = astroDetail
        // Set before the request so that the poll's replies are accepted; Try Again stays disabled
        // until the callback enables it.
        isTaskRunning = true
        tvTryAgain!!.isEnabled = false
        tvLiveStatus!!.visibility = View.VISIBLE
        tvLiveStatus!!.text = "Calling ${astroDetail.display_name}..."
        // CallToAstrologerCallback handles the reply and works with the call-state fields above.
        apiService.callToAstrologerApi("call_to_astrolodger", sharedPref!!.userId, astroDetail.id)
            .enqueue(CallToAstrologerCallback(this))
    }

    /**
     * Reads the live call data every two seconds while the call runs: the answered state starts
     * the countdown, the ended state updates the call status and opens the thank-you screen.
     */
    internal fun webHookListDetail(url: String) {
        apiService.callLiveCallDataGet(url).enqueue(object : Callback<AllApiResponse.LiveCallDataResp> {
            override fun onResponse(call: Call<AllApiResponse.LiveCallDataResp>, response: Response<AllApiResponse.LiveCallDataResp>) {
                // Once the call is no longer running, the reply is ignored and nothing is
                // reposted, so the loop stops.
                if (!isTaskRunning) return
                val data = response.body()!!
                tvLiveStatus!!.text = "Call ${data.state}"
                // The first answered state starts a countdown of callSeconds; for example, 600
                // seconds gives 600000 ms in 1000 ms ticks. Later answered polls only update the
                // status text.
                if (data.state == "answered" && answerCallCount == 0) {
                    answerCallCount = 1
                    tvCountTimer!!.visibility = View.VISIBLE
                    timer = CallCountDownTimer(this@AstrologersLstForCall, data.callId, callSeconds * 1000L, 1000).start()
                } else if (data.state == "ended") {
                    // The ended state cancels and clears the timer, resets the flags and sends the
                    // call-status update. It then replaces the screen with FragmentThankYou for
                    // this callId, and the return skips the repost.
                    timer?.cancel()
                    timer = null
                    tvCountTimer!!.visibility = View.GONE
                    isTaskRunning = false
                    answerCallCount = 0
                    updateAstrologerCallStatus()
                    utilities.enterNextReplaceFragment(R.id.drawer_layout, FragmentThankYou.newInstance(data.callId), requireFragmentManager())
                    return
                }
                // Every other state, answered included, polls again after 2000 ms; nothing is
                // posted once onDestroy has cleared handler.
                handler?.postDelayed({ webHookListDetail(url) }, 2000)
            }

            // A network failure posts no retry, so polling ends there.
            override fun onFailure(call: Call<AllApiResponse.LiveCallDataResp>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends status "0" for callAstro and the user; callAstro must have been set by
     * callToAstrologer before this runs.
     */
    internal fun updateAstrologerCallStatus() {
        apiService.updateAstrologerCallStatus("update_astrolodger_call_status", callAstro!!.id, "0", sharedPref!!.userId)
            .enqueue(CallStatusUpdateCallback())
    }

    internal fun callEnd(callId: String) {
        // Sends cancelCall for callId; CallEndCallback handles the reply.
        apiService.cancelCall("", callId).enqueue(CallEndCallback())
    }

    /**
     * Shows a title-less dialog_alert with one OK button that dismisses it; the balance check uses
     * it when the balance is too low.
     */
    private fun showAlert(msg: String) {
        val alert = Dialog(requireActivity())
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.setContentView(R.layout.dialog_alert)
        alert.findViewById<TextView>(R.id.tvMsg).text = msg
        alert.findViewById<Button>(R.id.btnYes).text = "OK"
        alert.findViewById<Button>(R.id.btnYes).setOnClickListener(AlertDialogDismissListener(alert))
        alert.show()
    }

    internal fun showSnackBar(msg: String) {
        // requireView throws once the view is destroyed, so this must run while the view exists.
        utilities.snackBar(requireView(), msg)
    }

    /**
     * Stores the context and injects apiService before any view work; onViewCreated relies on
     * both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        ((context as Activity).application as AppController).component.inject(this)
    }

    /**
     * Back pops the stack. Search and filter each show their own bar, hide the other bar and close
     * the sort card.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> requireFragmentManager().popBackStack()
            R.id.iv_search -> {
                requireView().findViewById<View>(R.id.llSearch).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.llFilter).visibility = View.GONE
                requireView().findViewById<View>(R.id.cardView).visibility = View.GONE
            }
            R.id.ivFilter -> {
                requireView().findViewById<View>(R.id.llSearch).visibility = View.GONE
                requireView().findViewById<View>(R.id.llFilter).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.cardView).visibility = View.GONE
            }
            R.id.llFilter -> {
                // Toggles the card. When it is hidden, it becomes visible with ivDown shown and
                // ivUp hidden; when it is visible, it becomes hidden and the arrows swap back.
                val open = requireView().findViewById<View>(R.id.cardView).visibility != View.VISIBLE
                requireView().findViewById<View>(R.id.cardView).visibility = if (open) View.VISIBLE else View.GONE
                requireView().findViewById<View>(R.id.ivDown).visibility = if (open) View.VISIBLE else View.GONE
                requireView().findViewById<View>(R.id.ivUp).visibility = if (open) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // the search watcher and the live-call poll post on handler, so nothing may post after this
        handler = null
        super.onDestroy()
    }
}
