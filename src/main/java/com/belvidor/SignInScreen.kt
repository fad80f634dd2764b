/*
 * Runs the sign-in screen: onCreate injects the API service, creates a shared progress dialog,
 * sets click listeners and starts an asynchronous Firebase token fetch. onClick routes each tap to
 * sign-up, to the login path (input check, then the login request) or to the forgot-password
 * popup. Both network calls use Retrofit's enqueue, so their callbacks run later and dismiss the
 * shared dialog there. Login sends whatever regid holds at that moment, which is still empty if
 * the token task has not finished. On a successful login the user's fields go to SharedPref and
 * MainActivity replaces this screen.
 */
package com.belvidor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_sign_in_screen.*
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInScreen : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled by the inject call in onCreate; because it is lateinit, reading it before that call
     * throws.
     */
    @Inject
    internal lateinit var apiService: ApiService
    private var sharedPref: SharedPref? = null
    private var utilities: Utilities = Utilities()
    /**
     * Starts empty and is replaced only when the Firebase token task succeeds.
     */
    private var regid = ""
    private var TAG: String = "SignInScreen "
    /**
     * Shared by both API calls and assigned in onCreate, so the later non-null assertions rely on
     * onCreate having run.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppController).component.inject(this)
        setContentView(R.layout.activity_sign_in_screen)


        tv_gotoSignUp.setOnClickListener(this)
        iv_signInSubmit.setOnClickListener(this)
        tv_forgetPsd.setOnClickListener(this)

        sharedPref = SharedPref(this.applicationContext)

        dialog = utilities.dialog(this)

        // Returns at once; the token arrives in a later callback.
        checkAndGetToken()
        tvVersion.text= "Version: " + BuildConfig.VERSION_NAME
    }


    private fun showForgetPsdPopup() {
        val dialogPopUp = Dialog(this)
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.popup_forget_psd)

        val tvSubmitForgetPsd = dialogPopUp.findViewById<TextView>(R.id.tv_submitForgetPsd)
        val ivClose = dialogPopUp.findViewById<ImageView>(R.id.iv_close)
        val etEmailForgetPsd = dialogPopUp.findViewById<EditText>(R.id.et_emailForgetPsd)

        tvSubmitForgetPsd.setOnClickListener {
            var strEmail = etEmailForgetPsd.text.toString()
            strEmail = strEmail.replace(" ".toRegex(), "")
            etEmailForgetPsd.setText(strEmail)
            if (etEmailForgetPsd.text.toString() == "") {
                utilities.snackBar(ll_signInMain,"Please enter email or phone number")
            } else {
                if (utilities.isConnected(this)) {
                    callForgetPsd(strEmail, dialogPopUp)
                } else {
                    utilities.snackBar(ll_signInMain,"Please Check Internet Connection")
                }
            }
        }

        ivClose.setOnClickListener { dialogPopUp.cancel() }

        // Copies the dialog's current window attributes, then widens the popup to full screen
        // width while keeping its height to its content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogPopUp.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogPopUp.window!!.attributes = lp
        dialogPopUp.show()
    }

    private fun callForgetPsd(strEmail: String, dialogPopUp: Dialog) {
        // The progress dialog is shown only while the activity is not finishing and the dialog is
        // not already visible.
        if (!isFinishing) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        }
        apiService.getForgetPsdRes("user_forget_password", strEmail).enqueue(object : Callback<AllApiResponse.UserForgetPsdRes> {
            override fun onResponse(
                call: Call<AllApiResponse.UserForgetPsdRes>,
                response: Response<AllApiResponse.UserForgetPsdRes>
            ) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                if (response.isSuccessful) {
                    // A true status closes the popup and shows the server's message; the return
                    // skips the "Sorry!" fallback below.
                    if (response.body()!!.status) {
                        dialogPopUp.dismiss()
                        utilities.snackBar(et_signInUserName,response.body()!!.message)
                        return
                    }
                }
                // An unsuccessful response may carry no body
                utilities.snackBar(et_signInUserName,"Sorry! " + (response.body()?.message ?: "Something went wrong"))
            }

            // Called for network or conversion failures; the popup stays open so the user can try
            // again.
            override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
                t.printStackTrace()
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                utilities.snackBar(et_signInUserName,"Sorry! Something went wrong")
            }
        })

    }

    private fun checkInputFields() {
        // The spaces are stripped only for the emptiness checks. The raw field texts, spaces
        // included, are what callLoginApi receives.
        var strName = et_signInUserName.text.toString()
        strName = strName.replace(" ".toRegex(), "")
        var strPsd = et_signInPsd.text.toString()
        strPsd = strPsd.replace(" ".toRegex(), "")

        if (TextUtils.isEmpty(strName)) {
            utilities.snackBar(ll_signInMain,"Please enter email/phone")
            return
        }
        if (TextUtils.isEmpty(strPsd)) {
            utilities.snackBar(ll_signInMain,"Please enter password")
            return
        }

        callLoginApi(et_signInUserName.text.toString(), et_signInPsd.text.toString())
    }

    private fun callLoginApi(strName: String, strPsd: String) {
        // Unlike callForgetPsd, this shows the dialog without checking whether the activity is
        // finishing.
        dialog!!.show()

        apiService.getLoginRes("login_astrouser", strName, strPsd, regid, BuildConfig.VERSION_NAME).enqueue(object : Callback<AllApiResponse.UserLoginRes> {
            override fun onResponse(
                call: Call<AllApiResponse.UserLoginRes>,
                response: Response<AllApiResponse.UserLoginRes>
            ) {
                dialog!!.dismiss()
                try {
                    if (response.isSuccessful) {
                        if (response.body()!!.status) {
                            tvMsg.visibility = View.GONE
                            // The first entry of the data list is taken as the signed-in user.
                            val data = response.body()!!.data.get(0)
                            sharedPref!!.setUserId(data.id)
                            sharedPref!!.setEmail(data.us_email)
                            sharedPref!!.setName(data.us_name)
                            sharedPref!!.setMobile(data.us_phone)

                            val intent = Intent(this@SignInScreen, MainActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity if one is
                            // in the task. finish() then drops this screen so Back does not return
                            // to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra("fromLogin", true)
                            startActivity(intent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish()
                            return
                        }
                    }
                    // Reached when the response is unsuccessful or its status is false; an
                    // exception in this block, such as a success with no user, ends in a message.
                    tvMsg.visibility = View.VISIBLE
                    // Uses the body's message when there is one, otherwise the HTTP status text.
                    tvMsg.text =  response.body()?.message ?: response.message()
                } catch (e: Exception) {
                    utilities.snackBar(ll_signInMain, "Sorry! Something went wrong")
                }
            }

            // Fires when no HTTP response was received, for example on a network error. The dialog
            // is dismissed and a generic message is shown.
            override fun onFailure(call: Call<AllApiResponse.UserLoginRes>, t: Throwable) {
                t.printStackTrace()
                dialog!!.dismiss()
                utilities.snackBar(et_signInUserName,"Sorry! Something went wrong")
            }
        })
    }


    //get Firebase push notification token
    private fun checkAndGetToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        // On failure the warning is logged and regid keeps its earlier value.
        instanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }

            // Get new Instance ID token
            regid = task.result?.token!!
            // The token is also saved to SharedPref, so it outlives this activity.
            sharedPref!!.setDeviceToken(regid)
        })
    }

    override fun onClick(v: View?) {
        // Taps on views other than the three registered ids are ignored. Going to sign-up also
        // finishes this screen.
        when (v!!.id) {
            R.id.tv_gotoSignUp -> {
                startActivity(Intent(this, SignUpScreen::class.java))
                finish()
            }

            R.id.iv_signInSubmit -> checkInputFields()

            R.id.tv_forgetPsd -> showForgetPsdPopup()
        }
    }
}
