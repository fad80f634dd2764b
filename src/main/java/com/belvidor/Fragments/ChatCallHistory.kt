/*
 * Shows the signed-in user's chat and call order history in one list, and lets the user switch
 * between the two, review an order and claim a scratch-card bonus. Tapping a tab button, a swipe
 * refresh or the first view creation records the tab in strChoosedRecvwType and fetches that tab's
 * history through the injected ApiService. The response fills orderChatMutLst or orderCallMutLst,
 * and setChatAdapter binds the matching list to the RecyclerView. Row buttons open a review
 * dialog, whose submission posts the review and refetches the current tab, or a scratch flow where
 * getScratch loads a bonus into scratch_amt, scratchDialog shows the card and starting to scratch
 * posts the bonus through postScratch. ApiService must be injected in onAttach before any fetch
 * runs.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvidor.R
import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse.CallHistoryResponse
import com.belvidor.api.AllApiResponse.CallHistoryResponse.CallHistoryModel
import com.belvidor.api.AllApiResponse.ChatOrderHistoryRes
import com.belvidor.api.AllApiResponse.ChatOrderHistoryRes.ChatOrderHistoryItem
import com.belvidor.api.AllApiResponse.ScratchResponce
import com.belvidor.api.AllApiResponse.UserForgetPsdRes
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp

import dev.skymansandy.scratchcardlayout.listener.ScratchListener
import dev.skymansandy.scratchcardlayout.ui.ScratchCardLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import javax.inject.Inject

/**
 * A simple [Fragment] subclass.
 * Use the [ChatCallHistory.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChatCallHistory : Fragment(), View.OnClickListener {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Root container used as the anchor for every snackbar in this fragment, so it must be found
     * before showSnackBarMsg or postScratch can run.
     */
    private var fl_callChatLst: LinearLayout? = null
    private var rv_chatOrCall: RecyclerView? = null
    /**
     * Bonus amount returned by the scratch_card_get call; getScratch must set it before
     * scratchDialog displays it and before postScratch sends it back to the server.
     */
    private var scratch_amt:String? =null
    /**
     * Context saved in onAttach; the non-null asserts on it in onViewCreated rely on onAttach
     * always running first.
     */
    private var ctx: Context? = null
    private var sharedPref: SharedPref? = null
    /**
     * Loading dialog shared by both history fetches; it is shown before each request and dismissed
     * in both the success and failure callbacks.
     */
    private var dialog: Dialog? = null
    private var TAG = "ChatCallHistory "
    /**
     * Rows of the chat tab, cleared and refilled on each successful chat fetch; row clicks index
     * into it by adapter position.
     */
    private var orderChatMutLst: MutableList<ChatOrderHistoryItem>? = null
    /**
     * Rows of the call tab, cleared and refilled on each successful call fetch; it keeps its
     * contents while the chat tab is shown.
     */
    private var orderCallMutLst: MutableList<CallHistoryModel>? = null
    private var utilities = Utilities()
    /**
     * Card of the dialog that is currently open, shared between scratchDialog and that dialog's
     * outside-touch handler.
     */
    private var scratchCard : ScratchCardLayout? = null
    /**
     * Becomes true once scratching has started on the current card; outside touches reveal the
     * card only while it is true.
     */
    private  var scratch_per : Boolean  = false
    /**
     * OK button of the open scratch dialog, stays hidden until the card is fully scratched or
     * revealed.
     */
    private var tvBtnOK : TextView? = null


    /**
     * Current tab, either CHAT or CALL; it decides which list setChatAdapter binds, which fetch a
     * refresh repeats and the type sent with scratch requests.
     */
    private var strChoosedRecvwType = CHAT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fl_callChatLst = view.findViewById(R.id.fl_callChatLst)
        rv_chatOrCall = view.findViewById(R.id.rv_chatOrCall)
        // ctx is set in onAttach, which runs before onViewCreated, so these asserts hold for a
        // fragment attached the normal way.
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)
        orderChatMutLst = mutableListOf()
        orderCallMutLst = mutableListOf()
        requireView().findViewById<TextView>(R.id.tv_title).text = "Chat/Call History"
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        fl_callChatLst!!.setOnClickListener(this)
        view.findViewById<Button>(R.id.tv_chat).setOnClickListener(this)
        view.findViewById<Button>(R.id.tv_call).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
        // The first load goes through the chat button's click handler, so the tab styling and the
        // fetch follow one path; offline, the list stays empty and only a snackbar appears.
        if (utilities.isConnected(ctx!!)) {
            view.findViewById<Button>(R.id.tv_chat).callOnClick()
        } else {
            utilities.snackBar(fl_callChatLst!!, "Sorry! " + ctx!!.getString(R.string.please_check_your_internet_connection))
        }
        // Retrofit delivers its callbacks on the main thread after this method returns, so the
        // layout manager is in place before any adapter is set.
        rv_chatOrCall!!.setHasFixedSize(true)
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rv_chatOrCall!!.layoutManager = linearLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The swipe spinner is stopped at once because the shared loading dialog shows
            // progress instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            if(utilities.isConnected(ctx!!))
            {
                // A refresh repeats whichever tab is current by clicking its button again, which
                // restyles the buttons and refetches.
                if(strChoosedRecvwType==CHAT)
                    view.findViewById<Button>(R.id.tv_chat).callOnClick()
                else
                    view.findViewById<Button>(R.id.tv_call).callOnClick()
            }else{
                showSnackBarMsg(("Sorry! "+ctx!!.getString(R.string.please_check_your_internet_connection)))
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        // A null view throws here; it is unreachable from the listeners set in onViewCreated.
        when (v!!.id) {
            R.id.img_back -> {
                requireFragmentManager().popBackStack()
            }
            // The selected tab gets the filled green background with white text and the other tab
            // gets the outlined style; the tab value is stored before the fetch so setChatAdapter
            // binds the right list.
            R.id.tv_chat -> {
                requireView().findViewById<Button>(R.id.tv_chat).setBackgroundResource(R.drawable.rectangle_green)
                requireView().findViewById<Button>(R.id.tv_chat).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                requireView().findViewById<Button>(R.id.tv_call).setBackgroundResource(R.drawable.rectangle_stroke_green)
                requireView().findViewById<Button>(R.id.tv_call).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                strChoosedRecvwType = CHAT
                getAllChatHis()
            }
            R.id.tv_call -> {
                requireView().findViewById<Button>(R.id.tv_call).setBackgroundResource(R.drawable.rectangle_green)
                requireView().findViewById<Button>(R.id.tv_call).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                requireView().findViewById<Button>(R.id.tv_chat).setBackgroundResource(R.drawable.rectangle_stroke_green)
                requireView().findViewById<Button>(R.id.tv_chat).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                strChoosedRecvwType = CALL
                getAllCallHis()
            }
        }
    }

    private fun getAllChatHis() {
        dialog!!.show()
        // Fetches the chat history of the user id held in SharedPref, using the action name the
        // server expects.
        apiService.getAllChatOrderHistory("fetch_chat_history", sharedPref!!.getUserId()).enqueue(
                object : Callback<ChatOrderHistoryRes> {
                    override fun onResponse(call: Call<ChatOrderHistoryRes>, response: Response<ChatOrderHistoryRes>) {
                        dialog!!.dismiss()
                        // Leaves the callback if the fragment's view is gone by the time the
                        // response arrives, since requireView below would throw.
                        view ?: return
                        if (response.isSuccessful) {
                            // The list is cleared before adding so repeated fetches replace the
                            // rows instead of appending duplicates.
                            orderChatMutLst!!.clear()
                            if (response.body()!!.data.isNotEmpty()) {
                                rv_chatOrCall?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
                                orderChatMutLst!!.addAll(response.body()!!.data)
                            } else {
                                rv_chatOrCall?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                            }
                            // Binding errors are logged and not rethrown, so a failed bind leaves
                            // the screen as the visibility lines above set it.
                            try {
                                setChatAdapter()
                            } catch (e: Exception) {
                                Log.e(TAG, "adapter notify excep=" + e)
                            }
                        } else {
                            // On an HTTP error the body is usually null, so the HTTP status
                            // message is shown instead; unlike the call tab, no "Sorry!" prefix is
                            // added.
                            showSnackBarMsg(response.body()?.message ?: response.message())
                        }
                    }

                    override fun onFailure(call: Call<ChatOrderHistoryRes>, t: Throwable) {
                        t.printStackTrace()
                        dialog!!.dismiss()
                        view ?: return
                        showSnackBarMsg(t.toString())
                    }
                }
        )
    }

    /**
     * Binds the list of the current tab to the RecyclerView through the setUp extension; the first
     * lambda runs with a row view as receiver and fills it from one item, the second receives a
     * clicked position.
     */
    private fun setChatAdapter() {
        if (strChoosedRecvwType == CHAT) {
            rv_chatOrCall!!.setUp(
                    orderChatMutLst!!,
                    R.layout.item_chat_order_history,
                    { item -> val itemView = this
                        itemView.findViewById<TextView>(R.id.tv_historyOrderId).text = "#" + item.chat_order_id
                        itemView.findViewById<TextView>(R.id.tv_chatDate).text = item.chat_start_time
                        itemView.findViewById<TextView>(R.id.tv_chatCallDuration).text = item.time_diff
                        // Shortens the rate text, for example "₹10 per mnt" becomes "₹10 min".
                        itemView.findViewById<TextView>(R.id.tv_chatCallRate).text = item.astrolodger_price.replace("per mnt","min")
                        itemView.findViewById<TextView>(R.id.tv_totalDetuction).text = item.amount_deduct
                        itemView.findViewById<TextView>(R.id.tv_chatCallAstro).text = item.astro_name
                        itemView.findViewById<TextView>(R.id.tv_historyStatus).text = item.chat_status

                        // A row with a stored rating shows the stars and review text and hides the
                        // submit button; a null rating, or one that prints as empty, shows only
                        // the button.
                        if (item.review_rate != null && item.review_rate.toString() != "") {

                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvReview).visibility = View.VISIBLE
                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).rating = item.review_rate.toFloat()
                            itemView.findViewById<Button>(R.id.btnSubReview).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvReview).setText(item.review_msg)
                        } else {
                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvReview).visibility = View.GONE
                            itemView.findViewById<Button>(R.id.btnSubReview).visibility = View.VISIBLE
                        }

                        // An order whose deduction is exactly the string "0" gets no scratch card
                        // at all.
                        if(item.amount_deduct=="0")
                        {
                            itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.GONE
                        }
                        else{
                            // An empty bonus means the card has not been scratched yet, so the
                            // scratch icon is shown; any other value shows the won icon with the
                            // amount, for example "50" gives "You have won\ncashback ₹50".
                            if(item.scratch_card_bonus=="")
                            {
                                itemView.findViewById<ImageView>(R.id.ivScratch).setOnClickListener(View.OnClickListener {
                                    getScratch(item.chat_order_id)
                                })
                                itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.GONE
                                itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.GONE
                            }else{
                                itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).text= "You have won\ncashback ₹"+item.scratch_card_bonus
                                itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.VISIBLE
                            }
                        }

                        // The review is filed under the chat order id with type CHAT.
                        itemView.findViewById<Button>(R.id.btnSubReview).setOnClickListener(View.OnClickListener { showWriteReviewPopup(item.chat_order_id,CHAT) })
                    },
                    { v, i ->
                        utilities.enterNextReplaceFragment(
                                R.id.drawer_layout,
                                OldChatFragment.newInstance(orderChatMutLst!![i].chat_order_id, ""),
                                requireFragmentManager()
                        )
                    }
            )
        }
        // Checked separately from the chat branch, so only the list of the current tab gets bound.
        if (strChoosedRecvwType == CALL) {
            rv_chatOrCall!!.setUp(
                    orderCallMutLst!!,
                    R.layout.item_chat_order_history,
                    { item -> val itemView = this
                        // Call rows fill the same item layout as chat rows, from the call model's
                        // field names.
                        itemView.findViewById<TextView>(R.id.tv_historyOrderId).text = "#" + item.orderId
                        itemView.findViewById<TextView>(R.id.tv_chatDate).text = item.createdOn
                        itemView.findViewById<TextView>(R.id.tv_chatCallDuration).text = item.astroDuration
                        itemView.findViewById<TextView>(R.id.tv_chatCallRate).text = item.astroPerMntCharges.replace("per mnt","min")
                        itemView.findViewById<TextView>(R.id.tv_totalDetuction).text = item.astroTotalcost
                        itemView.findViewById<TextView>(R.id.tv_chatCallAstro).text = item.astroName
                        itemView.findViewById<TextView>(R.id.tv_historyStatus).text = item.finalStatus

                        if (item.review_rate != null && item.review_rate.toString() != "") {
                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvReview).visibility = View.VISIBLE
                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).rating = item.review_rate.toFloat()
                            itemView.findViewById<Button>(R.id.btnSubReview).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvReview).setText(item.review_msg)
                        } else {
                            itemView.findViewById<AppCompatRatingBar>(R.id.rating_reviewPopUp).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvReview).visibility = View.GONE
                            itemView.findViewById<Button>(R.id.btnSubReview).visibility = View.VISIBLE
                        }

                        // As with chats, a total cost of exactly "0" hides every scratch view.
                        if(item.astroTotalcost=="0")
                        {
                            itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.GONE
                        }
                        else{
                            if(item.scratch_card_bonus=="")
                            {
                                itemView.findViewById<ImageView>(R.id.ivScratch).setOnClickListener(View.OnClickListener {
                                    getScratch(item.orderId)
                                })
                                itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.GONE
                                itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.GONE
                            }else{
                                itemView.findViewById<ImageView>(R.id.ivWon).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).text= "You have won\ncashback ₹"+item.scratch_card_bonus
                                itemView.findViewById<ImageView>(R.id.ivScratch).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tvScatchAmt).visibility = View.VISIBLE
                            }
                        }


                        // The review is filed under the call order id with type CALL.
                        itemView.findViewById<Button>(R.id.btnSubReview).setOnClickListener(View.OnClickListener { showWriteReviewPopup(item.orderId,CALL) })
                    },
                    { v, i ->
                    })
        }
        // Forces the no-data text only when both lists are empty, e.g. 0 chats and 3 cached calls
        // leave it to the visibility already set by the fetch callback.
        if ((!orderChatMutLst!!.isNotEmpty()) && (!orderCallMutLst!!.isNotEmpty())) {
            requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
        }
    }

    private fun getAllCallHis() {
        dialog!!.show()
        // Same flow as getAllChatHis but for call history; the loading dialog and the view guard
        // work the same way.
        apiService.getAllCallOrderHistory("fetch_user_call_history", sharedPref!!.getUserId()).enqueue(
                object : Callback<CallHistoryResponse> {
                    override fun onResponse(call: Call<CallHistoryResponse>, response: Response<CallHistoryResponse>) {
                        dialog!!.dismiss()
                        view ?: return
                        // Logs the row count, or "null" when there is no body.
                        Log.e("fetch_user_call_history", "" + response.body()?.data?.size)
                        if (response.isSuccessful) {
                            orderCallMutLst!!.clear()
                            if (response.body()!!.data.isNotEmpty()) {
                                orderCallMutLst!!.addAll(response.body()!!.data)
                                requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
                                rv_chatOrCall?.visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                                rv_chatOrCall?.visibility = View.GONE
                            }
                            try {
                                setChatAdapter()
                            } catch (e: Exception) {
                                Log.e(TAG, "adapter notify excep=" + e)
                            }
                        } else {
                            // Call-tab errors get a "Sorry! " prefix before the server or HTTP
                            // message.
                            showSnackBarMsg("Sorry! " + (response.body()?.message ?: response.message()))
                        }
                    }

                    override fun onFailure(call: Call<CallHistoryResponse>, t: Throwable) {
                        t.printStackTrace()
                        dialog!!.dismiss()
                        view ?: return
                        showSnackBarMsg(t.toString())
                    }
                }
        )
    }

    private fun showSnackBarMsg(str: String) {
        // fl_callChatLst must already be set, so this helper works only after onViewCreated has
        // found it.
        utilities.snackBar(fl_callChatLst!!, str)
    }

    @Inject
    internal lateinit var apiService: ApiService

    /**
     * Stores the context, requires the host to implement OnFragmentInteractionListener and throws
     * otherwise, then injects apiService through the application's component.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host without the listener interface fails here with a
            // RuntimeException.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        ((context as Activity).application as AppController).getComponent().inject(this)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Opens a review dialog for one order; review_type is CHAT or CALL and goes to the server
     * unchanged.
     */
    internal fun showWriteReviewPopup(chat_order_id: String,review_type : String) {

        // This local dialog shadows the shared loading dialog field.
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_write_reviews)

        val rbWriteReviews: RatingBar = dialog.findViewById(R.id.rbWriteReviews)
        val etWriteReview: EditText = dialog.findViewById(R.id.etWriteReview)
        val tvBtnCancel: TextView = dialog.findViewById(R.id.tvBtnCancel)
        val tvBtnOk: TextView = dialog.findViewById(R.id.tvBtnOk)

        // OK needs both non-empty text and a rating above zero; if either is missing a snackbar
        // appears and the dialog stays open.
        tvBtnOk.setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(etWriteReview.text)) {
                if (rbWriteReviews.rating > 0) {
                    dialog.dismiss()
                    // The rating is sent as its float text, for example 4 stars becomes "4.0".
                    sendReview(chat_order_id,etWriteReview.text.toString(), rbWriteReviews.rating.toString(),review_type)
                } else {
                    showSnackBarMsg("Please provide rating")
                }
            } else {
                showSnackBarMsg("Please write review")
            }
        })
        tvBtnCancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        // Stretches the dialog to the full screen width while keeping its height to its content.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = layoutParams
        // Showing a dialog on a finishing activity is skipped to avoid a window error.
        if (!requireActivity().isFinishing) {
            dialog.show()
        }

    }

    /**
     * Posts a review with its own progress dialog, separate from the shared one used by the
     * history fetches.
     */
    private fun sendReview(chat_order_id: String, review: String, rating: String,review_type : String) {
        val progressDialog = Dialog(requireActivity())
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setCancelable(false)
        progressDialog.setContentView(R.layout.progress_dialog)
        if (!requireActivity().isFinishing) {
            progressDialog.show()
        }

        apiService.addReview("add_review",chat_order_id, rating,review,review_type).enqueue(object : Callback<UserForgetPsdRes> {
            override fun onResponse(call: Call<UserForgetPsdRes>, response: Response<UserForgetPsdRes>) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                if (response.isSuccessful) {
                    // A success status refetches the tab that is current when the response
                    // arrives, which is not necessarily the type of the reviewed order.
                    if (response.body()!!.status) {
                        if (strChoosedRecvwType == CHAT)
                            getAllChatHis()
                        else
                            getAllCallHis()
                    } else {
                        showSnackBarMsg(response.body()!!.message)
                    }
                } else {
                    showSnackBarMsg(response.body()?.message ?: response.message())
                }
            }

            override fun onFailure(call: Call<UserForgetPsdRes>, t: Throwable) {
                t.printStackTrace()
                showSnackBarMsg(t.toString())
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        })
    }


    companion object {
        /**
         * Argument keys that newInstance writes and onCreate reads back.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Tab values; they are also sent to the server as the order type in review and scratch
         * requests, so their text must match what the server expects.
         */
        private const val CHAT = "chat"
        private const val CALL = "call"

        @JvmStatic
        fun newInstance(param1: String, param2: String) = ChatCallHistory().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }


    /**
     * Asks the server for the bonus of one order with an empty amount; a success status stores it
     * in scratch_amt and opens the scratch dialog, otherwise the server or HTTP message is shown.
     */
    internal   fun getScratch(chat_order_id : String) {

        val progressDialog = Dialog(requireActivity())
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setCancelable(false)
        progressDialog.setContentView(R.layout.progress_dialog)
        if (!requireActivity().isFinishing) {
            progressDialog.show()
        }

        // Uses the tab current at the time of the call as the order type.
        apiService.scratchCardBonus("scratch_card_get",chat_order_id, strChoosedRecvwType,"").enqueue(object : Callback<ScratchResponce> {
            override fun onResponse(call: Call<ScratchResponce>, response: Response<ScratchResponce>) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                if (response.isSuccessful) {
                    if (response.body()!!.status) {

                        scratch_amt = response.body()!!.bonus
                        scratchDialog(chat_order_id)
                    } else {
                        showSnackBarMsg(response.body()!!.message)
                    }
                } else {
                    showSnackBarMsg(response.body()?.message ?: response.message())
                }
            }

            override fun onFailure(call: Call<ScratchResponce>, t: Throwable) {
                t.printStackTrace()
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                showSnackBarMsg(t.toString())
            }
        })
    }

    /**
     * Builds the scratch dialog for one order and wires it to the shared scratchCard, tvBtnOK and
     * scratch_per fields; the OK button refetches the current tab so the row switches to its won
     * state.
     */
    private fun scratchDialog(chat_order_id : String) {
        // Reset so an outside touch cannot reveal a new card before scratching on it starts.
        scratch_per = false

        // Touching outside the dialog reveals the card once scratching has started
        val dialogPopUp =object : Dialog(requireActivity()){
            // A touch counts as outside when its point falls outside the decor view's hit
            // rectangle; returning true consumes every touch that reaches this handler.
            override fun onTouchEvent(event: MotionEvent): Boolean {
                val viewRect = Rect()
                window!!.decorView.getHitRect(viewRect)
                if (!viewRect.contains(event.getX().toInt(), event.getY().toInt()) && scratchCard!=null&& scratch_per) {
                    scratchCard!!.revealScratch()
                    tvBtnOK!!.visibility = View.VISIBLE
                }
                return true
            }
        }
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.dialog_scratch)

        scratchCard = dialogPopUp.findViewById<ScratchCardLayout>(R.id.scratchCard)

        val tvScratchAmt : TextView =dialogPopUp.findViewById<TextView>(R.id.tvScratchAmt)
        tvBtnOK  = dialogPopUp.findViewById<TextView>(R.id.tvBtnOk)

        // Dismisses the dialog and reloads the current tab so the row picks up the bonus stored on
        // the server.
        tvBtnOK!!.setOnClickListener  {
            dialogPopUp.dismiss()
            if(strChoosedRecvwType== CHAT)
            getAllChatHis()
            else
            getAllCallHis()
        }

        // Shows the amount loaded by getScratch, for example a bonus of "25" displays "₹25".
        tvScratchAmt.text = "₹"+scratch_amt
        scratchCard!!.setScratchListener(object : ScratchListener {
            override fun onScratchProgress(scratchCardLayout: ScratchCardLayout, atLeastScratchedPercent: Int) {
            }

            // A fully scratched card makes OK visible, which is the normal way to leave the
            // dialog.
            override fun onScratchComplete() {
                tvBtnOK!!.visibility = View.VISIBLE
            }

            // Starting to scratch both enables outside-touch reveal and posts the bonus claim, so
            // the claim is sent before the card is fully scratched.
            override fun onScratchStarted() {
                scratch_per = true
                postScratch(chat_order_id)
            }
        })


        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialogPopUp.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogPopUp.window!!.attributes = layoutParams
        if (!requireActivity().isFinishing) {
            dialogPopUp.show()
        }

    }

    /**
     * Sends the claim for scratch_amt on the given order, with the current tab as type, and
     * reports the result in a snackbar with no progress dialog.
     */
    private fun postScratch(chat_order_id : String) {

        apiService.scratchCardBonus("scratch_card_bonus",chat_order_id, strChoosedRecvwType,scratch_amt).enqueue(object : Callback<ScratchResponce> {
            override fun onResponse(call: Call<ScratchResponce>, response: Response<ScratchResponce>) {

                if (response.isSuccessful) {
                    if (response.body()!!.status) {

                        // On success the snackbar repeats the claimed amount, for example "₹25 has
                        // been added successsfully in your wallet".
                        utilities.snackBar(fl_callChatLst!!, "₹"+scratch_amt+" has been added successsfully in your wallet")
                    } else {
                        utilities.snackBar(fl_callChatLst!!, response.body()!!.message)
                    }
                } else {
                    utilities.snackBar(fl_callChatLst!!, response.body()?.message ?: response.message())
                }
            }

            override fun onFailure(call: Call<ScratchResponce>, t: Throwable) {
                t.printStackTrace()
                utilities.snackBar(fl_callChatLst!!, t.toString())
            }
        })
    }

}
