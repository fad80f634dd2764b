/*
 * Shows the screen that follows a finished chat or call: a summary of the session, a review form
 * and an optional scratch-card bonus. newInstance packs one delimited string into the arguments,
 * and onViewCreated splits it into astroList. If the host activity is P2PChatDetailJava, the
 * summary is filled from that string and getScratch runs for the chat order. Otherwise
 * fetchCallOrderId asks the server for the call details, fills the summary, stores order_id and
 * then runs getScratch. A positive scratch status opens scratchDialog, and the first scratch
 * triggers postScratch to credit the bonus. Submit validates the form and passes sendReview the
 * order id that reviewType selects.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.androidadvance.topsnackbar.TSnackbar
import com.belvidor.MainActivity
import com.belvidor.P2PChatDetailJava
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService

import dev.skymansandy.scratchcardlayout.listener.ScratchListener
import dev.skymansandy.scratchcardlayout.ui.ScratchCardLayout

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentThankYou : Fragment(), View.OnClickListener {

    /**
     * Created in onViewCreated and read only for the user's name in the summary message.
     */
    private var sharedPref: SharedPref? = null
    private var tvName: TextView? = null
    private var tvMsg: TextView? = null
    var tvScratch: TextView? = null
    var tvBtnOK: TextView? = null
    private var tvTime: TextView? = null
    /**
     * Pieces of the argument string. The chat path reads indexes 0 to 3, while the call path reads
     * only index 0, which it sends to fetchCallOrderId.
     */
    private var astroList: List<String>? = null
    private var tvSelectReviews: TextView? = null
    private var tvThankYou: TextView? = null
    private var rbWriteReviews: RatingBar? = null
    private var etWriteReview: EditText? = null
    private var tvSubmit: TextView? = null
    private var tvTitle: TextView? = null
    private var tvWriteReviews: TextView? = null
    /**
     * Either "chat" or "call", chosen from the host activity type. It is sent with the review and
     * scratch requests, and it decides which order id Submit uses.
     */
    private var reviewType: String? = null
    /**
     * Filled only by a successful fetchCallOrderId response, so Submit rejects a call review while
     * it is still null.
     */
    private var order_id: String? = null

    /**
     * Assigned in scratchDialog so the dialog's outside-touch handler can reveal the same card the
     * listener watches.
     */
    var scratchCard: ScratchCardLayout? = null

    /**
     * Becomes true when scratching starts. Until then, a touch outside the dialog does nothing.
     */
    var scratch_per = false

    /**
     * Bonus amount taken from the getScratch response. It is displayed in the dialog and sent back
     * unchanged by postScratch.
     */
    var scratch_amt: String? = null

    /**
     * Injected in onAttach, so it is ready before onViewCreated starts any request.
     */
    @Inject
    internal lateinit var apiService: ApiService

    companion object {

        /**
         * Stores the whole value under the single key "astroNameTime". Callers must join the parts
         * with "@#@#" in the order onViewCreated reads them.
         */
        @JvmStatic
        fun newInstance(astroNameTime: String): Fragment{
            val fragment = FragmentThankYou()
            val args = Bundle()
            args.putString("astroNameTime", astroNameTime)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_thank_you, container, false)
    }

    /**
     * Binds the views, builds the session summary for the chat or call case, starts the matching
     * network request and wires the Submit button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sharedPref = SharedPref(context)
        tvSelectReviews = view.findViewById(R.id.tvSelectReviews)
        rbWriteReviews = view.findViewById(R.id.rbWriteReviews)
        etWriteReview = view.findViewById(R.id.etWriteReview)
        tvSubmit = view.findViewById(R.id.tvSubmit)
        tvThankYou = view.findViewById(R.id.tvThankYou)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvWriteReviews = view.findViewById(R.id.tvWriteReviews)
        tvScratch = view.findViewById(R.id.tvScratch)

        // Adds 12 pixels of left padding to the title only.
        tvTitle!!.setPadding(12,0,0,0)

        val ivBack = view.findViewById<View>( R.id.img_back )
        ivBack.visibility = View.GONE

        val llSearchH = view.findViewById<View>( R.id.llSearchH )
        llSearchH.visibility = View.GONE

        val tvToolbarTitle = view.findViewById<TextView>( R.id.tv_title )
        tvToolbarTitle.text = "Belvidor"

        view.findViewById<TextView>(R.id.btnOrders).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btnHome).setOnClickListener(this)

        tvMsg = view.findViewById(R.id.tvMsg)
        tvName = view.findViewById(R.id.tvName)
        tvTime = view.findViewById(R.id.tvTime)


        if (arguments != null) {
            // name, order id, start time and end time joined by "@#@#"
            val str = requireArguments()["astroNameTime"] as String
            // For example, "A@#@#101@#@#s@#@#e" splits into four items: name "A", order id "101",
            // and the start and end times "s" and "e".
            astroList = str.split("@#@#")
        }



        // The host activity type alone decides whether the screen is treated as a chat or a call.
        if (requireActivity() is P2PChatDetailJava){
            tvMsg!!.text = sharedPref!!.name + " just had a successful Chat with"
            tvName!!.text = "Astrologer - ${astroList!![0]}"
            view.findViewById<TextView>(R.id.tvOrderId).text = "Order Id - ${astroList!![1]}"
            // Both time strings must match this pattern exactly, or parse fails.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val startDate = formatter.parse(astroList!![2])
            val endDate = formatter.parse(astroList!![3])

            // The difference is in milliseconds. For example, 125000 gives 125000/1000/60 = 2 and
            // 125000/1000%60 = 5, shown as "2:5 min" because seconds are not zero-padded.
            val diff = endDate!!.time - startDate!!.time
            tvTime!!.text = "Time Consumed - ${diff/1000/60}:${diff/1000%60} min"

            // Set before getScratch because that request sends reviewType.
            reviewType = "chat"

            getScratch(astroList!![1])
        }else{

            // The request finishes later on the main thread, so reviewType is already "call" when
            // its callback calls getScratch.
            fetchCallOrderId()
            reviewType = "call"

        }


        // Checks run in order: empty text after trimming, then a zero rating, then a call with no
        // order id yet. Only the first failing check shows a message.
        tvSubmit!!.setOnClickListener {
            if (TextUtils.isEmpty(etWriteReview!!.text.toString().trim()))
                topSnackBar(tvSubmit!!, "Please write review")
            else if (rbWriteReviews!!.rating <= 0)
                topSnackBar(tvSubmit!!, "Please provide rating")
            else if (reviewType == "call" && order_id == null)
                topSnackBar(tvSubmit!!, "Sorry! Something went wrong")
            else{
                if (reviewType == "call")
                    // The rating is sent as its float text, for example 4.5 becomes "4.5".
                    sendReview(etWriteReview!!.text.toString(), rbWriteReviews!!.rating.toString(), order_id!!)
                else
                    sendReview(etWriteReview!!.text.toString(), rbWriteReviews!!.rating.toString(), astroList!![1])
            }
        }

        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Both buttons open MainActivity with the same flags and differ only in the boolean "orders"
     * extra. The current activity is then finished.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null) {
            when (id) {
                R.id.btnOrders -> {
                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("orders", true)
                    startActivity(intent)
                    requireActivity().finish()
                }
                R.id.btnHome -> {
                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("orders", false)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, and only if the activity is not finishing.
     * It then posts the review under the "add_review" action.
     */
    private fun sendReview(review: String, rating: String, order_id: String){

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        if (!requireActivity().isFinishing)
            dialog.show()

        apiService.addReview("add_review", order_id, rating, review, reviewType).enqueue(
            object : Callback<AllApiResponse.UserForgetPsdRes> {

                override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>, response: Response<AllApiResponse.UserForgetPsdRes>) {
                    // The dialog is dismissed first so it never stays open whatever the outcome.
                    if (dialog.isShowing) dialog.dismiss()
                    if (response.isSuccessful) {
                        // On a true status, the form is hidden and tvWriteReviews is replaced with
                        // a centred confirmation.
                        if (response.body()!!.status) {
                            tvSelectReviews!!.visibility = View.GONE
                            rbWriteReviews!!.visibility = View.GONE
                            etWriteReview!!.visibility = View.GONE
                            tvSubmit!!.visibility = View.GONE
                            tvTitle!!.visibility = View.GONE
                            tvWriteReviews!!.text = "Your review submitted successfully"
                            tvWriteReviews!!.gravity = Gravity.CENTER
                            return
                        }
                    }
                    // Reached for an HTTP error or a false status. It shows the server's message
                    // when a body exists, and the HTTP status message otherwise.
                    topSnackBar(tvTitle!!, response.body()?.message ?: response.message())
                }

                override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
                    t.printStackTrace()
                    topSnackBar(tvTitle!!, t.toString())
                    if (dialog.isShowing) dialog.dismiss()
                }
            })
    }

    /**
     * Shows a long-duration top snackbar anchored to the given view, with white text on a solid
     * background.
     */
    fun topSnackBar(fl: View, msg:String){
        val snackbar = TSnackbar.make(fl, msg, TSnackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(Color.parseColor("#000000"))
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        // The layout params are read and written back unchanged.
        val snackbarLayoutParams = snackbar.view.layoutParams as FrameLayout.LayoutParams
        snackbar.view.layoutParams = snackbarLayoutParams
        snackbar.show()
    }

    /**
     * The cast requires the host's application to be an AppController.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ((context as Activity).application as AppController).component.inject(this)
    }

    /**
     * Asks the server with "scratch_card_get" and an empty amount whether this order earns a
     * scratch card.
     */
    private fun getScratch(chatOrderId: String) {

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        if (!requireActivity().isFinishing)
            dialog.show()

        apiService.scratchCardBonus("scratch_card_get", chatOrderId, reviewType, "").enqueue(
            object : Callback<AllApiResponse.ScratchResponce> {

                override fun onResponse(call: Call<AllApiResponse.ScratchResponce>, response: Response<AllApiResponse.ScratchResponce>) {
                    if (dialog.isShowing) dialog.dismiss()
                    // Stops if the fragment's view is already gone, because the steps below touch
                    // its views.
                    view ?: return
                    if (response.isSuccessful){
                        // A true status records the bonus and opens the card. Any other result
                        // hides tvScratch, while a network failure leaves its visibility as it
                        // was.
                        if (response.body()!!.status){
                            tvScratch!!.visibility = View.VISIBLE
                            scratch_amt = response.body()!!.bonus
                            scratchDialog(chatOrderId)
                            return
                        }
                    }
                    tvScratch!!.visibility = View.GONE
                }

                override fun onFailure(call: Call<AllApiResponse.ScratchResponce>, t: Throwable) {
                    t.printStackTrace()
                    topSnackBar(tvTitle!!, t.toString())
                    if (dialog.isShowing) dialog.dismiss()
                }
            }
        )
    }



    /**
     * Builds a full-width dialog the user cannot cancel, holding the scratch card and an OK
     * button. The card's listener credits the bonus and reveals the OK button.
     */
    private fun scratchDialog(chatOrderId: String) {
        val dialogPopUp: Dialog = object : Dialog(requireActivity()){
            // a touch outside the dialog reveals the card once scratching has started
            override fun onTouchEvent(event: MotionEvent): Boolean {
                val r = Rect()
                // The decor view's hit rect is the dialog's own area, so any point outside it
                // counts as an outside touch.
                this.window!!.decorView.getHitRect(r)
                if (!r.contains(event.x.toInt(), event.y.toInt())) {
                    if (scratchCard!=null&&scratch_per) {
                        tvScratch!!.text = "\u20b9$scratch_amt has been added successsfully in your wallet"
                        scratchCard!!.revealScratch()
                        tvBtnOK!!.visibility = View.VISIBLE
                    }
                }
                // Returns true so every touch reaching this handler is consumed.
                return true
            }
        }
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.dialog_scratch)

        scratchCard = dialogPopUp.findViewById(R.id.scratchCard)

        val tvScratchAmt = dialogPopUp.findViewById<TextView>(R.id.tvScratchAmt)
        // Kept in a field because both the touch handler and the scratch listener show it.
        tvBtnOK = dialogPopUp.findViewById<TextView>(R.id.tvBtnOk)


        tvBtnOK!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogPopUp.dismiss()
            }
        })


        // The currency sign is placed directly before the amount.
        tvScratchAmt.text = "\u20b9$scratch_amt"


        scratchCard!!.setScratchListener(object : ScratchListener{

            // Starting the scratch marks the card as begun and credits the bonus right away,
            // without waiting for completion.
            override fun onScratchStarted() {
                scratch_per = true
                postScratch(chatOrderId)
            }

            override fun onScratchProgress(scratchCardLayout: ScratchCardLayout, atLeastScratchedPercent: Int) {
            }

            override fun onScratchComplete() {
                // Completing the scratch only reveals the OK button, and the dialog is dismissed
                // only through that button.
                tvBtnOK!!.visibility = View.VISIBLE
            }
        })

        // Copies the current window attributes, then widens the dialog to the full screen width
        // and keeps its height at content size.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialogPopUp.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogPopUp.window!!.attributes = layoutParams
        if (!requireActivity().isFinishing)
            dialogPopUp.show()
    }


    /**
     * Credits the bonus with the "scratch_card_bonus" action, sending back the amount from
     * getScratch. No progress dialog is shown.
     */
    private fun postScratch(id: String){

        apiService.scratchCardBonus("scratch_card_bonus", id, reviewType, scratch_amt).enqueue(
            object : Callback<AllApiResponse.ScratchResponce> {

                override fun onResponse(call: Call<AllApiResponse.ScratchResponce>, response: Response<AllApiResponse.ScratchResponce>) {
                    if (response.isSuccessful) {
                        if (response.body()!!.status) {
                            // On success, tvScratch on the fragment's own screen changes to the
                            // credited message, not anything inside the dialog.
                            tvScratch!!.text = "\u20b9${scratch_amt} has been added successsfully in your wallet"
                            return
                        }
                    }
                    topSnackBar(tvTitle!!, response.body()?.message ?: response.message())
                }

                override fun onFailure(call: Call<AllApiResponse.ScratchResponce>, t: Throwable) {
                    t.printStackTrace()
                    topSnackBar(tvTitle!!, t.toString())
                }
            }
        )
    }

    /**
     * Sends astroList[0] with the "fetch_call_order_id" action to get the call's details.
     */
    private fun fetchCallOrderId() {
        apiService.fetchCallOrderId("fetch_call_order_id", astroList!![0]).enqueue(
            object : Callback<AllApiResponse.FetchCallOrderId> {

                override fun onResponse(call: Call<AllApiResponse.FetchCallOrderId>, response: Response<AllApiResponse.FetchCallOrderId>) {
                    view ?: return
                    if (response.isSuccessful) {
                        if (response.body()!!.status) {
                            tvMsg!!.text = sharedPref!!.name + " you just had a successful Call with"
                            tvName!!.text = response.body()!!.data.astro_name
                            // answered_seconds must hold a whole number. For example, "185"
                            // becomes 185/60 = 3 and 185%60 = 5, shown as "3:5 min".
                            val seconds = Integer.parseInt(response.body()!!.data.answered_seconds)
                            tvTime!!.text = "Time Consumed -${seconds/60}:${seconds%60} min"
                            // The scratch request uses the returned order id, and the same id is
                            // stored so Submit can send a call review.
                            getScratch(response.body()!!.data.order_id)
                            order_id = response.body()!!.data.order_id
                            return
                        }
                    }
                    topSnackBar(tvTitle!!, response.body()?.message ?: response.message())
                }

                override fun onFailure(call: Call<AllApiResponse.FetchCallOrderId>, t: Throwable) {
                    t.printStackTrace()
                    topSnackBar(tvTitle!!, t.toString())
                }
            }
        )
    }
}
