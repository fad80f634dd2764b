/*
 * Shows the signed-in user's profile, lets the user edit it, and saves the changes through the
 * injected ApiService. onAttach must run first: it stores the context, sets the listener and
 * injects apiService. onViewCreated then builds sharedPref and the progress dialog and starts the
 * fetch, which fills the fields and locks them. The edit link opens a confirm dialog that unlocks
 * the fields and shows the submit view. Submit validates the input, sends the update, copies the
 * returned record into SharedPref and restarts MainActivity.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.MainActivity
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.google.android.material.textfield.TextInputEditText

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads them
 * back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProfileFrag : Fragment(), View.OnClickListener {

    /**
     * Filled by the component.inject call in onAttach, so it can't be read before the fragment is
     * attached.
     */
    @Inject
    internal lateinit var apiService: ApiService

    var utilities: Utilities = Utilities()
    /**
     * Set in onAttach and used with !! by onViewCreated, both API calls and the confirm dialog, so
     * none of them may run before attachment.
     */
    var ctx: Context? = null
    /**
     * Progress dialog built in onViewCreated; both API calls show it before enqueueing and dismiss
     * it in every callback branch.
     */
    var dialog: Dialog? = null
    var TAG = "ProfileFrag "

    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Created in onViewCreated and supplies the userId that both requests send.
     */
    var sharedPref: SharedPref? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Handles the back arrow, the edit link and the submit view; other views that have this
     * listener, such as fl_profileFragment, fall through without an action.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back -> {
                requireFragmentManager().popBackStack()
            }
            R.id.tv_gotoUpdateProfile -> {
                alertDialogEditableMode("Are you want to edit profile ")
            }
            R.id.tv_submitProfile -> {
                checkEditeFieldsValues()
            }

        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failing message, so a blank name
     * is reported even when every other field is also wrong.
     */
    private fun checkEditeFieldsValues() {
        val strEtName = requireView().findViewById<TextInputEditText>(R.id.et_profileName).text.toString()
        // Only plain spaces are removed before checking, so a field holding only spaces counts as
        // empty. For example, "98 765 43210" becomes "9876543210", which passes the 10-character
        // check.
        val strName = strEtName.replace(" ".toRegex(), "")

        val strEtPsd = requireView().findViewById<TextInputEditText>(R.id.et_profilePsd).text.toString()
        val strPassword = strEtPsd.replace(" ".toRegex(), "")

        val strEtEmail = requireView().findViewById<TextInputEditText>(R.id.et_profileEmail).text.toString()
        val strEmail = strEtEmail.replace(" ".toRegex(), "")

        val strEtPhone = requireView().findViewById<TextInputEditText>(R.id.et_profilePhone).text.toString()
        val strPhone = strEtPhone.replace(" ".toRegex(), "")
        if (TextUtils.isEmpty(strName)) {
            showSnackBarMsg("Please enter name")
        } else if (TextUtils.isEmpty(strEmail)) {
            showSnackBarMsg("Please enter Email")
        } else if (!utilities.isValidEmail(strEmail)) {
            showSnackBarMsg("Please enter valid email")
        } else if (TextUtils.isEmpty(strPhone)) {
            showSnackBarMsg("Please enter Phone number")
        } else if (strPhone.length != 10) {
            showSnackBarMsg("Please enter valid 10 digit Phone number")
        } else if (TextUtils.isEmpty(strPassword)) {
            showSnackBarMsg("Please enter password")
        } else {
            // The name and password go to the server as typed, while email and phone go without
            // their spaces.
            callUpdateProfileApi(strEtName, strEmail, strPhone, strEtPsd)
        }

    }

    private fun callUpdateProfileApi(strName: String, strEmail: String, strMobile: String, strPassword: String) {
        // Needs dialog from onViewCreated; calling this before the view exists throws on the !!.
        dialog!!.show()

        // Joining with an empty string sends userId as text, while callFetchProfile passes it
        // unchanged.
        apiService.getUpdateProfileRes("update_user_profile", "" + sharedPref!!.userId
                , strName, strEmail, strMobile, strPassword).enqueue(object : Callback<AllApiResponse.UpdateProfileRes> {
            override fun onResponse(call: Call<AllApiResponse.UpdateProfileRes>, response: Response<AllApiResponse.UpdateProfileRes>) {
                dialog!!.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status) {
                        // Only the first record in data is read; an empty list throws here.
                        val info = response.body()!!.data[0]

                        // Replaces the stored user details with the values the server returned,
                        // not the typed ones, so the restarted MainActivity reads the server's
                        // version.
                        sharedPref!!.userId = info.id
                        sharedPref!!.setEmail(info.us_email)
                        sharedPref!!.setName(info.us_name)
                        sharedPref!!.setMobile(info.us_phone)

                        // Starts a fresh MainActivity, then finishes the current activity with a
                        // fade, so this fragment and its back stack go away.
                        val i = Intent(ctx!!, MainActivity::class.java)
                        startActivity(i)
                        (ctx as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        (ctx as Activity).finish()
                    } else {
                        utilities.snackBar(
                                requireView().findViewById<LinearLayout>(R.id.fl_profileFragment),
                                "Sorry! " + response.body()!!.message)
                    }
                } else {
                    // an unsuccessful response carries no parsed body
                    utilities.snackBar(
                            requireView().findViewById<LinearLayout>(R.id.fl_profileFragment),
                            "Sorry! " + (response.body()?.message ?: "Something went wrong"))
                }
            }

            // Covers network errors and unparseable bodies, which never reach onResponse.
            override fun onFailure(call: Call<AllApiResponse.UpdateProfileRes>, t: Throwable) {
                t.printStackTrace()
                dialog!!.dismiss()
                utilities.snackBar(
                        requireView().findViewById<LinearLayout>(R.id.fl_profileFragment),
                        "Sorry! Something went wrong")
            }
        })
    }

    /**
     * Passes the uri to the host activity, which onAttach requires to implement
     * OnFragmentInteractionListener.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * requireView() here returns the same view that onCreateView inflated, so every findViewById
     * below reaches the fragment_profile layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_gotoUpdateProfile).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title).text = "Profile"
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.fl_profileFragment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_submitProfile).setOnClickListener(this)

        // sharedPref and dialog must exist before callFetchProfile, which uses both with !!.
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)

        // With no connection no request is made, and the fields keep their layout defaults.
        if (utilities.isConnected(ctx!!)) {
            callFetchProfile()
        } else {
            showSnackBarMsg("Please Check Internet Connection")
        }
    }

    /**
     * Fills the five fields from the first record in data and then disables them, so the user can
     * change them only after confirming edit mode.
     */
    private fun callFetchProfile() {
        dialog!!.show()
        apiService.getMyProfileInfo("fetch_user_profile", sharedPref!!.userId
                ).enqueue(object : Callback<AllApiResponse.FetchMyProfileRes> {
            override fun onResponse(call: Call<AllApiResponse.FetchMyProfileRes>, response: Response<AllApiResponse.FetchMyProfileRes>) {
                dialog!!.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status) {
                        val info = response.body()!!.data[0]
                        requireView().findViewById<TextInputEditText>(R.id.et_profileName).setText(info.us_name)
                        requireView().findViewById<TextInputEditText>(R.id.et_profileEmail).setText(info.us_email)
                        requireView().findViewById<TextInputEditText>(R.id.et_profilePhone).setText(info.us_phone)
                        requireView().findViewById<TextInputEditText>(R.id.et_refferBy).setText(info.refer_by)
                        requireView().findViewById<TextInputEditText>(R.id.et_profilePsd).setText(info.us_pass)

                        requireView().findViewById<TextInputEditText>(R.id.et_profileName).setEnabled(false)
                        requireView().findViewById<TextInputEditText>(R.id.et_profileEmail).setEnabled(false)
                        requireView().findViewById<TextInputEditText>(R.id.et_profilePhone).setEnabled(false)
                        requireView().findViewById<TextInputEditText>(R.id.et_refferBy).setEnabled(false)
                        requireView().findViewById<TextInputEditText>(R.id.et_profilePsd).setEnabled(false)

                    } else {
                        showSnackBarMsg("Sorry! " + response.body()!!.message)
                    }
                } else {
                    // an unsuccessful response carries no parsed body
                    showSnackBarMsg("Sorry! " + (response.body()?.message ?: "Something went wrong"))
                }
            }

            // Unlike the update call, a failure here shows no message; it only prints the trace
            // and hides the progress dialog.
            override fun onFailure(call: Call<AllApiResponse.FetchMyProfileRes>, t: Throwable) {
                t.printStackTrace()
                dialog!!.dismiss()
            }
        })
    }

    /**
     * Every message appears in the fl_profileFragment container.
     */
    private fun showSnackBarMsg(str: String) {
        utilities.snackBar(
                requireView().findViewById<LinearLayout>(R.id.fl_profileFragment),
                str)
    }

    /**
     * Runs before onCreate and onViewCreated, so this is where ctx, listener and the injected
     * apiService become available.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // A host that lacks the listener interface makes attachment throw, so the fragment can't
        // be attached to it.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        (context as Activity).application.let { (it as AppController).component.inject(this) }
    }

    /**
     * ctx is not cleared here, only listener.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Builds the fragment with both strings in its arguments, so onCreate can read them again
     * after the fragment is recreated.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProfileFrag().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Asks for confirmation before unlocking the fields; setCancelable(false) means only the two
     * buttons can close it.
     */
    fun alertDialogEditableMode(msg: String) {
        // This local dialog shadows the dialog field, so dismissing it never touches the progress
        // dialog.
        val dialog = Dialog(ctx!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.findViewById<TextView>(R.id.tvMsg).setText(msg)
        val dialogButton = dialog.findViewById<Button>(R.id.btnNo)
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }
        })
        // Yes dismisses the dialog, enables the fields and hides the edit link.
        val dialogBtnYes = dialog.findViewById<Button>(R.id.btnYes)
        // if button is clicked, close the dialog and switch the fields to edit mode
        dialogBtnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                editableModeEditTexts()
                requireView().findViewById<TextView>(R.id.tv_gotoUpdateProfile).visibility = View.GONE
            }
        })
        dialog.show()
    }

    /**
     * Turns the screen into its edit state by enabling all five fields, hiding the edit link and
     * showing the submit view, which checkEditeFieldsValues needs to be reachable.
     */
    private fun editableModeEditTexts() {
        requireView().findViewById<TextInputEditText>(R.id.et_profileName).setEnabled(true)
        requireView().findViewById<TextInputEditText>(R.id.et_profileEmail).setEnabled(true)
        requireView().findViewById<TextInputEditText>(R.id.et_profilePhone).setEnabled(true)
        requireView().findViewById<TextInputEditText>(R.id.et_refferBy).setEnabled(true)
        requireView().findViewById<TextInputEditText>(R.id.et_profilePsd).setEnabled(true)
        // Hiding the link again here keeps it hidden even when this method runs without the Yes
        // button, which also hides it.
        requireView().findViewById<TextView>(R.id.tv_gotoUpdateProfile).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_submitProfile).visibility = View.VISIBLE
    }

}
