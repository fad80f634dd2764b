/*
 * Shows a recharge payment screen for an amount passed in through newInstance, with a back arrow
 * that pops the activity's back stack. onAttach stores the context, requires the host to implement
 * OnFragmentInteractionListener and injects apiService from the application's component. The
 * lifecycle runs onAttach before onViewCreated, which relies on ctx to build SharedPref and the
 * progress dialog. insertShopCredits sends the chosen amount, the stored user id and name, and a
 * transaction id to the wallet endpoint, then leaves the screen whatever the outcome.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys used by newInstance; onCreate reads the first into choosedAmount and the second into
 * param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RechargePaymentFrag : Fragment(), View.OnClickListener {
    private var listener: OnFragmentInteractionListener? = null
    var utilities = Utilities()
    var TAG = "OrderDetailFrag "
    /**
     * Sent as wallet_amount; stays null if the fragment was created without arguments.
     */
    private var choosedAmount: String? = null
    private var param2: String? = null

    @Inject
    internal lateinit var apiService: ApiService
    var dialog: Dialog? = null
    var sharedPref: SharedPref? = null
    var ctx: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            choosedAmount = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recharge_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ctx is non-null here because onAttach has already assigned it.
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)
        requireView().findViewById<TextView>(R.id.tv_title).text = "Order Detail"
        // Taps on the root layout reach onClick but match no branch there, so they do nothing.
        requireView().findViewById<LinearLayout>(R.id.fl_rechargeFragment).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    private fun showSnackBarMsg(str: String) {
        utilities.snackBar(requireView().findViewById(R.id.fl_rechargeFragment), str)
    }

    /**
     * The host activity must implement OnFragmentInteractionListener and its application must be
     * an AppController, or attaching throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Throwing here stops the fragment from attaching to a host that cannot receive
            // onButtonPressed callbacks.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        (context as Activity).application.let {
            (it as AppController).component.inject(this)
        }
    }

    private fun insertShopCredits(txn_id:String, progressDialog: Dialog) {
        // Logs the request fields as a query string so the call can be traced.
        Log.e(TAG,
            "action=" + "add_wallet_money" + "&user_id=" + sharedPref!!.userId
                    + "&wallet_amount=" + choosedAmount
                    + "&added_by=" + "user" + "&user_name=" + sharedPref!!.name + "&transction_id=" + txn_id)
        // Arguments follow the same order as the log line: action, user id, amount, added_by, user
        // name, transaction id.
        apiService.getInsertUserCredits(
            "add_wallet_money",
            sharedPref!!.userId,
            choosedAmount,
            "user",
            sharedPref!!.name,
            txn_id
        ).enqueue(object : Callback<AllApiResponse.AddWalletMoneyRes> {
            override fun onResponse(
                call: Call<AllApiResponse.AddWalletMoneyRes>,
                response: Response<AllApiResponse.AddWalletMoneyRes>
            ) {
                // Every HTTP response, success or error, closes the dialog and pops the back
                // stack; the body is not inspected.
                progressDialog.dismiss()
                fragmentManager!!.popBackStack()

            }

            // A network or conversion failure takes the same exit after printing the stack trace.
            override fun onFailure(call: Call<AllApiResponse.AddWalletMoneyRes>, t: Throwable) {
                t.printStackTrace()
                progressDialog.dismiss()
                fragmentManager!!.popBackStack()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes onButtonPressed do nothing once the fragment is detached.
        listener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RechargePaymentFrag().apply {
                // Both strings go into the arguments bundle, so they are read back in onCreate
                // after the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back -> {
                // Back navigation pops the activity's fragment manager, not a child manager.
                activity!!.supportFragmentManager.popBackStack()
            }
        }
    }
}
