/*
 * Shows the user's wallet history and balance, and lets the user top up the wallet through a
 * Razorpay checkout. When the view is created it loads the history, the balance and a GST
 * percentage from the injected apiService. History items fill a list bound by the setUp extension,
 * and the balance fills a header label. A top-up runs as a chain: the amount popup sets
 * enteredAmount, createOrder builds an order for that amount plus GST, startPayment opens checkout
 * with the order id, and onPaymentSuccess records the credit through insertShopCredits, which then
 * reloads history and balance. onAttach must run first, because it injects apiService and stores
 * the ctx that most methods force-unwrap.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.MainActivity
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.HttpModule
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp
import com.google.android.material.snackbar.Snackbar
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.util.Locale

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys written by newInstance and read back into param1 and param2 in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WalletTransactions : Fragment(), View.OnClickListener, PaymentResultListener {
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Backing list handed to the history RecyclerView's setUp in onViewCreated.
     * callFetchHistoryTrans clears and refills this same instance, then notifies the adapter,
     * instead of assigning a new list.
     */
    public var walletTransLst: MutableList<AllApiResponse.FetchWalletHistoryRes.FetchWalletHistoryItem>? = null
    var sharedPref: SharedPref? = null
    /**
     * Last balance received from the server. It stays 0.0 until getWalletTotalBalance gets a body.
     */
    var pendingMyWalletBalance: Double = 0.0
    /**
     * Context stored in onAttach. Many calls force-unwrap it, so they rely on the fragment being
     * attached.
     */
    var ctx: Context? = null
    /**
     * Progress dialog created in onViewCreated and shown and dismissed by callFetchHistoryTrans.
     * insertShopCredits builds its own.
     */
    var dialog: Dialog? = null
    var utilities: Utilities = Utilities()
    /**
     * Set by the AppController component injection in onAttach. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject internal lateinit var apiService: ApiService

    var TAG = "WalletTransactions "
    /**
     * Top-up amount in whole rupees, before GST. 0 means nothing has been chosen. The popup resets
     * it, and createOrder and insertShopCredits read it.
     */
    private var enteredAmount = 0
    /**
     * GST percentage from settings. It stays 0, so no tax is added, until getSettingsData receives
     * a numeric value.
     */
    private var gst = 0

    companion object {
        /**
         * Stores both strings in the fragment's arguments so they survive recreation. onCreate
         * reads them back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WalletTransactions().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Back pops the fragment back stack. Both the header wallet icon (iv_search, whose image
     * onViewCreated swaps) and the Add label open the top-up popup. fl_walletTransFragment is also
     * registered but matches no branch, so its clicks do nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back -> {
                activity!!.supportFragmentManager.popBackStack()
            }
            R.id.iv_search -> {
                showEnterAmountPopup()

            }
            R.id.tvAdd -> {
                showEnterAmountPopup()
            }
        }
    }

    /**
     * Full-screen popup where the user either taps a preset amount or types one, and sees GST and
     * the total update. The two inputs exclude each other: tapping a card clears the text field,
     * and typing resets the highlighted card. OK moves on only when enteredAmount is nonzero.
     */
    private fun showEnterAmountPopup() {
        // Cleared so an amount from an earlier popup cannot carry into a new order.
        enteredAmount = 0
        val dialogPopUp = Dialog(ctx!!)
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not close it; only Cancel or a valid OK does.
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.dialog_choose_pkg)
        val tvTitle = dialogPopUp.findViewById<TextView>(R.id.tvTitle)
        val rvPackages = dialogPopUp.findViewById<RecyclerView>(R.id.rvPackages)
        val tvBtnCancel = dialogPopUp.findViewById<TextView>(R.id.tvBtnCancel)
        val tvBtnOk = dialogPopUp.findViewById<TextView>(R.id.tvBtnOk)
        val etAmt = dialogPopUp.findViewById<EditText>(R.id.etAmt)
        val tvTAmt = dialogPopUp.findViewById<TextView>(R.id.tvTAmt)
        // The label is set once, so it shows gst as it was when the popup opened.
        dialogPopUp.findViewById<TextView>(R.id.tvGstAtL).setText("Gst@$gst%")
        val tvGstAt = dialogPopUp.findViewById<TextView>(R.id.tvGstAt)
        val tvTPA = dialogPopUp.findViewById<TextView>(R.id.tvTPA)
        // The highlighted card and its label, kept so the next tap or typed amount can set them
        // back to black text on white.
        var checked: CardView? = null
        var tv: TextView? = null


        // Preset amounts. Each one is passed to parseInt when tapped, so each must be a plain
        // integer.
        var list: MutableList<String> = this.resources.getStringArray(R.array.amount).toMutableList()
        // Binds each preset to a cell in a two-column grid. The lambda runs with the item view as
        // its receiver.
        rvPackages.setUp(list, R.layout.package_item, { s ->
            val view = this
            val tvCategory = view.findViewById<TextView>(R.id.tvCategory)
            tvCategory.text = "\u20B9 $s"
            view.findViewById<CardView>(R.id.card_view).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Resets the previous selection first, so only one card looks selected.
                    if (checked != null) {
                        tv!!.setTextColor(ContextCompat.getColor(ctx!!, R.color.black))
                        checked!!.setCardBackgroundColor(ContextCompat.getColor(ctx!!, R.color.white))
                    }
                    view.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(ContextCompat.getColor(ctx!!, R.color.colorAccent))
                    checked = view.findViewById<CardView>(R.id.card_view)
                    tv = view.findViewById<TextView>(R.id.tvCategory)
                    view.findViewById<TextView>(R.id.tvCategory).setTextColor(ContextCompat.getColor(ctx!!, R.color.white))
                    tvTAmt.text = s
                    // Integer division truncates the GST. For example, with gst 18 and s "150",
                    // 150*18=2700 and 2700/100=27, so the total is 177. For "99", 1782/100=17, so
                    // the total is 116.
                    val gstA = (Integer.parseInt(s) * gst) / 100
                    val totalAmt = Integer.parseInt(s) + gstA
                    tvGstAt.text = "₹ $gstA"
                    tvTPA.text = "₹ $totalAmt"
                    enteredAmount = Integer.parseInt(s)
                    // Clearing the field fires onTextChanged with blank text. The blank check
                    // there ignores it, so the card selection and amounts stay.
                    etAmt.setText(null)
                }
            })
        }, { view, index ->

        }, GridLayoutManager(ctx, 2))
        // With an amount chosen, the popup closes and the order chain starts. Otherwise a snackbar
        // anchored to the title appears and the popup stays open.
        tvBtnOk.setOnClickListener {
            if (enteredAmount != 0) {
                dialogPopUp.dismiss()
                createOrder()
            } else {
                utilities.snackBar(tvTitle, "Please choose amount")
            }
        }
        tvBtnCancel.setOnClickListener {
            dialogPopUp.dismiss()
        }
        // A typed amount replaces any tapped preset and recomputes GST and total the same way as a
        // card tap.
        etAmt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val amt = etAmt.text.toString()
                // Blank text leaves the labels and enteredAmount at their last values.
                if (!TextUtils.isEmpty(amt.trim())) {
                    tvTAmt.text = etAmt.text.toString()
                    val gstA = (Integer.parseInt(etAmt.text.toString()) * gst) / 100
                    val totalAmt = Integer.parseInt(etAmt.text.toString()) + gstA
                    tvGstAt.text = "₹ $gstA"
                    tvTPA.text = "₹ $totalAmt"
                    enteredAmount = Integer.parseInt(etAmt.text.toString())
                    // The typed amount takes over, so the highlighted card is reset and forgotten.
                    if (checked != null) {
                        tv!!.setTextColor(ContextCompat.getColor(ctx!!, R.color.black))
                        checked!!.setCardBackgroundColor(ContextCompat.getColor(ctx!!, R.color.white))
                        checked = null
                    }
                }
            }

        })
        // Copies the current window attributes, then sets width and height to MATCH_PARENT so the
        // popup fills the screen.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialogPopUp.getWindow()!!.getAttributes())
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogPopUp.getWindow()!!.setAttributes(wlp)
        dialogPopUp.show()
    }

    /**
     * Records a paid top-up with the backend. It sends enteredAmount (without GST), the user id
     * and name, "user" as the adder, and the payment id. Any response, whatever its body, reloads
     * balance and history and calls MainActivity.balanceAmountInterfFun with an empty string. A
     * failure only dismisses the loading dialog.
     */
    private fun insertShopCredits(txn_id: String) {
        val dialog = utilities.dialog(requireActivity())
        // Shows the local loading dialog only while the host activity is not finishing.
        if (!requireActivity().isFinishing && !dialog.isShowing) dialog.show()
        Log.e(TAG, "action=add_wallet_money&user_id=" + sharedPref!!.userId + "&wallet_amount=" + enteredAmount + "&added_by=user&user_name=" + sharedPref!!.name + "&transction_id=" + txn_id)
        apiService.getInsertUserCredits("add_wallet_money", sharedPref!!.userId, enteredAmount.toString(), "user", sharedPref!!.name, txn_id).enqueue(object : Callback<AllApiResponse.AddWalletMoneyRes> {
            override fun onResponse(call: Call<AllApiResponse.AddWalletMoneyRes>, response: Response<AllApiResponse.AddWalletMoneyRes>) {
                if (dialog.isShowing) dialog.dismiss()
                getWalletTotalBalance()
                callFetchHistoryTrans()
                (requireActivity() as MainActivity).balanceAmountInterfFun("")
            }

            override fun onFailure(call: Call<AllApiResponse.AddWalletMoneyRes>, t: Throwable) {
                t.printStackTrace()
                if (dialog.isShowing) dialog.dismiss()
            }
        })

    }

    /**
     * Shows a 2000 ms snackbar anchored to swipe_refresh. requireView throws IllegalStateException
     * when no view exists, and onPaymentError catches that.
     */
    private fun showSnackBarMsg(str: String?) {
        val snackbar = Snackbar.make(requireView().findViewById(R.id.swipe_refresh), str.toString(), 2000)
        snackbar.anchorView = requireView().findViewById(R.id.swipe_refresh)
        snackbar.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * The order matters here: sharedPref and dialog must exist before the loading calls use them,
     * and walletTransLst must be created before setUp binds it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)
        walletTransLst = arrayListOf()
        requireView().findViewById<TextView>(R.id.tvAdd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).text = "Wallet Transaction"
        requireView().findViewById<LinearLayout>(R.id.llSearchH).visibility = View.VISIBLE


        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_walletTransFragment).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).setImageResource(R.drawable.ic_wallet)
        // Placeholder text until getWalletTotalBalance replaces it.
        requireView().findViewById<TextView>(R.id.tv_availAmount).text = "Available Balance: Rs. " + 0.0
        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).layoutManager = LinearLayoutManager(ctx!!)
        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).addItemDecoration(DividerItemDecoration(ctx!!, DividerItemDecoration.VERTICAL))

        // The pull spinner stops at once; the progress dialog from callFetchHistoryTrans shows
        // loading instead. Offline, only a snackbar appears.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            if (utilities.isConnected(ctx!!)) {
                callFetchHistoryTrans()
                getWalletTotalBalance()

            } else {
                showSnackBarMsg("Please Check Internet Connection")
            }
        });
        // The requests are enqueued here, before setUp below. Retrofit on Android delivers
        // callbacks later on the main thread, so the adapter is attached by the time a response
        // arrives.
        if (utilities.isConnected(ctx!!)) {
            callFetchHistoryTrans()
            getWalletTotalBalance()
        } else {
            showSnackBarMsg("Please Check Internet Connection")
        }
        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).setHasFixedSize(true)

        // Replaces the layout manager set above with an equivalent vertical one.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).layoutManager = layoutManager
        // Binds each history row. A row shows a red deduction when either deduction field is
        // non-empty, and a recharge when either addition field is non-empty. When both hold, the
        // recharge branch runs second and its texts win.
        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).setUp(walletTransLst!!, R.layout.item_wallet_transactions, { item ->
            if (item.wallet_amount_deduct != "" || item.deduction_reason != "") {
                findViewById<TextView>(R.id.tv_amount).text = "- ₹" + item.wallet_amount_deduct
                findViewById<TextView>(R.id.tv_amount).setTextColor(Color.RED)
                findViewById<TextView>(R.id.tv_transDate).text = "" + item.created_on
                findViewById<TextView>(R.id.tv_msgTxt).text = "Deduction against " + item.deduction_reason + " with " + item.astro_name;
            }

            if (item.wallet_amount_added != "" || item.amount_added_by != "") {
                findViewById<TextView>(R.id.tv_amount).text = "+ ₹" + item.wallet_amount_added
                findViewById<TextView>(R.id.tv_transDate).text = "" + item.created_on
                findViewById<TextView>(R.id.tv_msgTxt).text = "Wallet recharge via " + item.amount_added_by;
                // Only recharges made by the user that carry a transaction id show the id on a
                // second line. The comparison ignores case.
                if (item.amount_added_by.toLowerCase(Locale.getDefault()) == "user" && item.transction_id != "")
                    findViewById<TextView>(R.id.tv_msgTxt).text = "Wallet recharge via " + item.amount_added_by + "\n Transaction id: " + item.transction_id;
            }
        }, { view, index ->

        })
        requireView().findViewById<TextView>(R.id.tvAdd).setOnClickListener(this)
        // Loads gst. A popup opened before this returns computes totals at 0%.
        getSettingsData()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reloads walletTransLst from the server while the shared progress dialog is showing, and
     * toggles the tv_noData empty label.
     */
    private fun callFetchHistoryTrans() {
        dialog!!.show()
        apiService.getWalletHistory("fetch_wallet_history", sharedPref!!.userId).enqueue(object : Callback<AllApiResponse.FetchWalletHistoryRes> {
            override fun onResponse(call: Call<AllApiResponse.FetchWalletHistoryRes>, response: Response<AllApiResponse.FetchWalletHistoryRes>) {
                dialog!!.dismiss()
                // Stops here if the view was destroyed while the request was in flight, since
                // requireView below would throw.
                view ?: return
                // On a false status or an HTTP error, shows the body's message (or the HTTP
                // reason) and the empty label.
                if (response.isSuccessful && response.body()!!.status) {
                    // Replaces the contents in place so the adapter bound to this list sees the
                    // new items.
                    walletTransLst!!.clear()
                    walletTransLst!!.addAll(response.body()!!.data)
                    try {
                        requireView().findViewById<RecyclerView>(R.id.rv_walletTrans).adapter!!.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                    if (requireView().findViewById<TextView>(R.id.tv_noData) != null) requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.GONE

                } else {
                    showSnackBarMsg("Sorry! " + (response.body()?.message ?: response.message()))
                    requireView().findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                }
            }

            // The safe calls on view let a failure that arrives after the view is gone finish
            // without throwing.
            override fun onFailure(call: Call<AllApiResponse.FetchWalletHistoryRes>, t: Throwable) {
                t.printStackTrace()
                dialog!!.dismiss()
                view?.findViewById<TextView>(R.id.tv_noData)?.visibility = View.VISIBLE

            }
        })
    }

    /**
     * Loads the balance without a progress dialog. A missing body or a gone view throws inside the
     * try, and the catch swallows it, so the label keeps its previous text.
     */
    private fun getWalletTotalBalance() {
        apiService.getWalletTotalBalance("fetch_wallet_total_balance", sharedPref!!.userId).enqueue(object : Callback<AllApiResponse.FetchWalletTotalBalanceRes> {
            override fun onResponse(call: Call<AllApiResponse.FetchWalletTotalBalanceRes>, response: Response<AllApiResponse.FetchWalletTotalBalanceRes>) {
                try {
                    pendingMyWalletBalance = response.body()!!.data
                    if (!requireActivity().isFinishing && requireView().findViewById<TextView>(R.id.tv_availAmount) != null) {
                        requireView().findViewById<TextView>(R.id.tv_availAmount).text = "Available Balance: ₹" + pendingMyWalletBalance
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<AllApiResponse.FetchWalletTotalBalanceRes>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
    }


    /**
     * Forwards the uri to the host listener. It does nothing when detached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws. It is also cast
     * to MainActivity and its application to AppController. It registers this fragment as
     * MainActivity's refresh listener, and onDetach clears that.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
        if (context is OnFragmentInteractionListener) {
            listener = context
            (context as Activity).application.let {
                (it as AppController).component.inject(this)
            }
            (ctx as MainActivity).setFragmentRefreshListener(this)

        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the listener and unregisters from MainActivity, matching onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        (ctx as MainActivity).setFragmentRefreshListener(null)
    }

    /**
     * Razorpay amounts are in paise. For example, enteredAmount 500 with gst 18 gives 500 +
     * 9000/100 = 590 rupees, and amt = 59000. A successful order passes the same amt and the order
     * id to startPayment; an order without an id shows a toast, and a network failure is only
     * logged.
     */
    private fun createOrder() {
        val amount = enteredAmount + (gst * enteredAmount) / 100
        val amt = amount * 100
        var creadinals = AllApiResponse.Creadinals()
        creadinals.setAmount(amt)
        creadinals.setCurrency("INR")
        creadinals.setPayment_capture(true)
        // This local apiService shadows the injected field and talks to the Razorpay client from
        // HttpModule, built with the key id and secret resources.
        val apiService = HttpModule.getRazorPayClient(resources.getString(R.string.razor_Pay_key_id), resources.getString(R.string.razor_secret_key)).create(ApiService::class.java)
        apiService.createOrder(creadinals).enqueue(object : Callback<AllApiResponse.CreateOrder> {
            override fun onResponse(call: Call<AllApiResponse.CreateOrder>, response: Response<AllApiResponse.CreateOrder>) {
                // A null id and an empty id both count as a failed order.
                if (response.isSuccessful && response.body()!!.id != null && response.body()!!.id != "") {
                    startPayment(amt, response.body()!!.id!!)
                } else {
                    Toast.makeText(requireActivity(), "Order Not Created", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<AllApiResponse.CreateOrder>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Opens the Razorpay checkout over the host activity with the order id. amt must equal the
     * order's amount in paise. Any exception while building options or opening checkout becomes a
     * toast.
     */
    private fun startPayment(amt: Int, id: String) {
        val activity: Activity = requireActivity()
        val co = Checkout()
        co.setKeyID(resources.getString(R.string.razor_Pay_key_id))
        co.setImage(R.mipmap.ic_launcher_round)
        try {
            val options = JSONObject()
            options.put("amount", amt)
            options.put("currency", "INR")
            options.put("payment_capture", true)
            options.put("name", "Belvidor")
            options.put("description", "Package Charges")
            options.put("order_id", id)
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png")
            val preFill = JSONObject()
            // Prefills email and phone from SharedPref.
            preFill.put("email", sharedPref!!.email)
            preFill.put("contact", sharedPref!!.mobile)
            options.put("prefill", preFill)
            co.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_LONG)
                    .show()
            e.printStackTrace()
        }
    }

    /**
     * Shows the response text, which is "null" when none is given. Exceptions, such as having no
     * view, are swallowed.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            showSnackBarMsg(response.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * Credits the wallet with the payment id as text. Exceptions, such as requireActivity after
     * detaching, are only logged.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            insertShopCredits(razorpayPaymentId.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Reads gst_deduct from the first settings entry and adopts it only when it parses as an Int.
     * Otherwise, and on failure, gst keeps its current value.
     */
    private fun getSettingsData() {
        apiService.getAllSettings("setting").enqueue(object : Callback<AllApiResponse.GetAllSettingsRes> {
            override fun onResponse(call: Call<AllApiResponse.GetAllSettingsRes>, response: Response<AllApiResponse.GetAllSettingsRes>) {
                if (response.body()?.status == true && response.body()!!.data.getOrNull(0)?.gst_deduct?.toIntOrNull() != null) {
                    gst = Integer.parseInt(response.body()!!.data.get(0).gst_deduct)
                }
            }

            override fun onFailure(call: Call<AllApiResponse.GetAllSettingsRes>, t: Throwable) {
            }
        })
    }
}
