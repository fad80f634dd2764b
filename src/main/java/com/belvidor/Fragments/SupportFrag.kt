/*
 * Shows support contact options, fetching the support email and phone number once the view exists
 * and using them when the user taps call or email. onAttach stores the context and injects
 * apiService, and onViewCreated builds the progress dialog before starting the fetch.
 * getSupportContact fills supportEmail and supportMobile from the first entry of the response
 * data. Until that succeeds, or when the device is offline or the request fails, both fields stay
 * null, so the click handlers fall back to snackbar messages.
 */
package com.belvidor.Fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.belvidor.R
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SupportFrag : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    private var ctx: Context? = null
    /**
     * Set only by a successful response whose status is true; until then the email and call taps
     * show a snackbar.
     */
    private var supportEmail: String? = null
    private var supportMobile: String? = null


    private var utilities = Utilities()

    @Inject
    internal lateinit var apiService: ApiService
private var dialog:Dialog?=null

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ll_call -> {
                // An empty string counts as missing, the same as null.
                if (supportMobile != null && supportMobile != "")
                    utilities.callDialog(requireActivity(), supportMobile!!)
                else
                    showSnackBarMsg("No Support Contact Available")
            }
            R.id.ll_email -> {
                if (supportEmail != null && supportEmail != "") {
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:" + supportEmail) // only email apps should handle this
                    }
                    // If no installed app can handle the mailto intent, startActivity throws
                    // ActivityNotFoundException, which is turned into a short toast.
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."))
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(
                            ctx, "There are no email clients installed.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else
                    showSnackBarMsg("No Support Email Available")
            }
            // Back navigation pops the activity's fragment manager.
            R.id.img_back -> requireActivity().supportFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).text = "Support"

        // The dialog is created before the fetch because getSupportContact calls show on it.
        dialog=utilities.dialog(ctx!!)
        // When offline the request is skipped, and the contact fields stay null until the view is
        // created again.
        if (utilities.isConnected(ctx!!))
            getSupportContact()
        else
            showSnackBarMsg(ctx!!.resources.getString(R.string.please_check_your_internet_connection))

        requireView().findViewById<LinearLayout>(R.id.ll_call).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_email).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        // The base class call comes after the setup here; the earlier lines do not depend on it.
        super.onViewCreated(view, savedInstanceState)
    }

    private fun getSupportContact() {
        // The dialog stays visible for the whole request; both callbacks dismiss it.
        dialog!!.show()
        apiService.support("support_detail")
            .enqueue(object : Callback<AllApiResponse.Support> {
                override fun onResponse(call: Call<AllApiResponse.Support>, response: Response<AllApiResponse.Support>) {
                    dialog!!.dismiss()
                    // A non-2xx response skips the body and shows the HTTP status message instead.
                    if (response.isSuccessful) {
                        // When the status is false, the server's message is shown and the contact
                        // fields keep their previous values.
                        if (response.body()!!.status) {
                            // Only the first element of data is read; any further entries are
                            // ignored.
                            supportEmail = response.body()!!.data[0].supportEmail
                            supportMobile = response.body()!!.data[0].supportNumber
                        }else
                            showSnackBarMsg(response.body()!!.message)
                    } else
                        // error responses carry no parsed body
                        showSnackBarMsg(response.body()?.message ?: response.message())
                }

                // Transport failures get a generic message; the cause is only printed to the log.
                override fun onFailure(call: Call<AllApiResponse.Support>, t: Throwable) {
                    t.printStackTrace()
                    dialog!!.dismiss()
                    showSnackBarMsg("Sorry! Something went wrong")
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    private fun showSnackBarMsg(str: String) {
        // Using view?.let means a message that arrives after the view is destroyed is dropped
        // instead of reaching a missing view.
        view?.let { utilities.snackBar(it.findViewById(R.id.ll_support), str) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The application must be an AppController for the cast; injection fills apiService before
        // any view callback uses it.
        requireActivity().application.let {
            (it as AppController).component.inject(this)
        }
    }

    companion object {
        /**
         * Arguments are stored in a bundle so they can be restored in onCreate when the fragment
         * is recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SupportFrag().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
