/*
 * Runs a sign-up form that checks its fields locally and sends a registration request through the
 * injected API service. onCreate injects the service, wires three click targets, builds the
 * progress dialog and starts a Firebase instance-ID fetch whose token lands in regid. Tapping
 * submit runs checkInputFields, which shows a snackbar for the first failing rule, or else calls
 * callSignupApi. On an accepted response the first returned user goes to OtpViewActivity and this
 * screen finishes; otherwise a snackbar shows the reason. regid is sent with whatever value it
 * holds at the moment of submit.
 */
package com.belvidor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_sign_up_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpScreen : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled by the component injection in onCreate, which runs before any click listener is
     * attached, so it is set before callSignupApi can use it.
     */
    @Inject
    internal lateinit var apiService: ApiService

    /**
     * Built in onCreate and reached with !! in callSignupApi and both callbacks, so it must exist
     * before a request starts.
     */
    private var dialog: Dialog? = null
    /**
     * Holds the instance-ID token once checkAndGetToken's task succeeds; it stays empty if that
     * task fails or has not yet finished.
     */
    private var regid: String = ""
    private var TAG: String = "SignInScreen "
    private var utilities: Utilities = Utilities()

    override fun onClick(v: View?) {
        // Assumes a non-null view; clicks on ids not listed here do nothing.
        when (v!!.id) {
            R.id.iv_signUpSubmit -> {
                checkInputFields()
            }
            // The referral field stays hidden until this link is tapped, and the link then hides
            // itself.
            R.id.tvReferralCode -> {
                tvReferralCode.visibility = View.GONE
                text_input_refferBy.visibility = View.VISIBLE
            }
            R.id.tv_gotoSignin -> {
                val intent = Intent(this, SignInScreen::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun checkInputFields() {
        // These space-stripped copies are what is checked, so an entry made only of spaces counts
        // as empty.
        val strName: String = et_signUpName.text.toString().replace(Regex(" "), "")
        val strPsd: String = et_signUpPsd.text.toString().replace(Regex(" "), "")
        val strEmail: String = et_signUpEmail.text.toString().replace(Regex(" "), "")
        val strPhone: String = et_signUpPhone.text.toString().replace(Regex(" "), "")
        val strRefferBy: String = et_refferBy.text.toString().replace(Regex(" "), "")

        // Rules run in this order and only the first failure is reported, e.g. a name "Ann" with a
        // blank email shows "Please enter Email" whatever the other fields hold.
        if (TextUtils.isEmpty(strName)) {
            utilities.snackBar(tvTitle, "Please enter name")
        } else if (TextUtils.isEmpty(strEmail)) {
            utilities.snackBar(tvTitle, "Please enter Email")
        } else if (!utilities.isValidEmail(strEmail)) {
            utilities.snackBar(tvTitle, "Please enter valid email")
        } else if (TextUtils.isEmpty(strPhone)) {
            utilities.snackBar(tvTitle, "Please enter Phone number")
        } else if (strPhone.length != 10) {
            utilities.snackBar(tvTitle, "Please enter valid 10 digit Phone number")
        } else if (TextUtils.isEmpty(strPsd)) {
            utilities.snackBar(tvTitle, "Please enter password")
        } else if (!cbTerms.isChecked) {
            utilities.snackBar(tvTitle, "Please check terms & conditions")
        } else {
            // Name and password are sent as typed, spaces included; email, phone and the
            // referral code are sent without spaces, as they were checked.
            callSignupApi(et_signUpName.text.toString(), strEmail, strPhone, et_signUpPsd.text.toString(), strRefferBy)
        }
    }

    private fun callSignupApi(strName: String, strEmail: String, strPhone: String, strPsd: String, strRefferBy: String) {
        // The dialog is shown before the call and dismissed at the start of both callbacks.
        dialog!!.show()

        // Arguments are positional; the action name, platform, app version, country code and
        // country are fixed literals, and only the form values and regid vary.
        apiService.getRegisterRes("signup_astrouser", strEmail, strPhone, strRefferBy, strName, strPsd, regid, "android", BuildConfig.VERSION_NAME, "+91", "India").enqueue(object : Callback<AllApiResponse.UserRegisterRes> {
            override fun onResponse(call: Call<AllApiResponse.UserRegisterRes>, response: Response<AllApiResponse.UserRegisterRes>) {
                dialog!!.dismiss()
                try {
                    // Needs both an HTTP success and a true status in the body. A null body or an
                    // empty data list throws here, and the empty catch below leaves the screen as
                    // it is.
                    if (response.isSuccessful && response.body()!!.status) {
                        val user = response.body()!!.data[0]
                        val intent = Intent(this@SignUpScreen, OtpViewActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        intent.putExtra("user_data", "" + user.us_email + "," + user.us_name + "," + user.us_phone)
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        finish()
                    } else {
                        // Prefers the server's message and falls back to the HTTP status message
                        // when the body is null.
                        utilities.snackBar(et_signUpName, "Sorry! " + (response.body()?.message ?: response.message()))
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onFailure(call: Call<AllApiResponse.UserRegisterRes>, t: Throwable) {
                // Reached when no response arrives at all, as on a network error, and not on an
                // HTTP error status.
                t.printStackTrace()
                dialog!!.dismiss()
                utilities.snackBar(et_signUpName, "Sorry! Something went wrong")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppController).component.inject(this)
        setContentView(R.layout.activity_sign_up_screen)
        tv_gotoSignin.setOnClickListener(this)
        iv_signUpSubmit.setOnClickListener(this)
        tvReferralCode.setOnClickListener(this)
        dialog = utilities.dialog(this)
        // The fetch is asynchronous, so onCreate returns before regid is set.
        checkAndGetToken()
        findViewById<TextView>(R.id.tvVersion).text = "Version: " + BuildConfig.VERSION_NAME
    }

    private fun checkAndGetToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        // A failed task leaves regid unchanged.
                        if (!task.isSuccessful) return
                        regid = task.result!!.token
                    }
                })
    }
}
