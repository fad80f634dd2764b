/*
 * Collects a one-time code for the mobile number passed in the "user_data" extra and checks it
 * with the server; on success it saves the user's details and opens MainActivity. onCreate injects
 * apiService, parses the extra and registers this activity as the code view's listener, so a
 * finished code reaches verifyOtp through onOTPComplete. Tapping the resend label reaches
 * resendOtp through onClick. Both requests show the shared progress dialog before enqueueing and
 * dismiss it in every callback, and results appear in a snackbar anchored on the code view.
 */
package com.belvidor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import `in`.aabhasjindal.otptextview.OTPListener
import `in`.aabhasjindal.otptextview.OtpTextView
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpViewActivity : AppCompatActivity(), View.OnClickListener, OTPListener {

    /**
     * Filled by the injector in onCreate; as lateinit it throws if a request runs before
     * injection.
     */
    @Inject
    internal lateinit var apiService: ApiService

    private var otpTextView: OtpTextView? = null
    private var dialog: Dialog? = null
    private var utilities: Utilities? = null
    // Comma-separated user data: email, name, mobile
    private var user_data_list: List<String>? = null
    private var sharedPref: SharedPref? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otp_view_activity)


        (application as AppController).component.inject(this)

        utilities = Utilities()
        // One dialog instance is shared by both requests, so at most one spinner shows at a time.
        dialog = utilities!!.dialog(this)

        if (intent != null) {
            user_data_list =
                intent.getStringExtra("user_data")!!.split(",")
        }
        sharedPref = SharedPref(applicationContext)

        otpTextView = findViewById<OtpTextView>(R.id.otp_view)
        otpTextView?.requestFocusOTP()
        // With this listener set, the view calls onOTPComplete once every digit is entered.
        otpTextView?.otpListener = this


        findViewById<TextView>(R.id.tvTitle).text =
            "${resources.getString(R.string.please_type_the_verification_code_sent_to_n)}\n" + user_data_list?.get(2)

        findViewById<TextView>(R.id.tvResendOTP).setOnClickListener(this)
    }


    private fun resendOtp() {
        // Shows only while the activity is alive and the dialog is hidden, so repeat taps do not
        // show it twice.
        if (!isFinishing && dialog != null && !dialog!!.isShowing)
            dialog!!.show()

        apiService.resendOtp("astro_otp_resend", user_data_list?.get(2))
            .enqueue(object : Callback<AllApiResponse.UserForgetPsdRes> {
                override fun onResponse(
                    call: Call<AllApiResponse.UserForgetPsdRes>,
                    response: Response<AllApiResponse.UserForgetPsdRes>
                ) {
                    if (dialog!!.isShowing)
                        dialog!!.dismiss()

                    // Success needs both an HTTP success code and a true status in the body;
                    // otherwise the server's message is used, or the HTTP reason phrase when there
                    // is no body.
                    if (response.isSuccessful && response.body()!!.status) {
                        utilities!!.snackBar(otpTextView!!, response.body()!!.message)
                    } else {
                        utilities!!.snackBar(otpTextView!!, response.body()?.message ?: response.message())
                    }
                }

                override fun onFailure(
                    call: Call<AllApiResponse.UserForgetPsdRes>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    if (dialog!!.isShowing)
                        dialog!!.dismiss()
                    utilities!!.snackBar(otpTextView!!, "Something went wrong")
                }
            })

    }

    private fun verifyOtp(otp: String) {
        if (!isFinishing && dialog != null && !dialog!!.isShowing)
            dialog!!.show()
        // Sends the action name, the mobile number and the entered code.
        apiService.verifyOtp("astro_otp_verify", user_data_list?.get(2), otp)
            .enqueue(object : Callback<AllApiResponse.VerifyOtp> {
                override fun onResponse(
                    call: Call<AllApiResponse.VerifyOtp>,
                    response: Response<AllApiResponse.VerifyOtp>
                ) {
                    if (dialog!!.isShowing)
                        dialog!!.dismiss()
                    try {
                        // The user id comes from the response, while email, name and mobile come
                        // from the split extra, in its order.
                        if (response.isSuccessful && response.body()!!.status) {
                            sharedPref!!.setUserId(response.body()!!.user_id)
                            sharedPref!!.setEmail(user_data_list?.get(0))
                            sharedPref!!.setName(user_data_list?.get(1))
                            sharedPref!!.setMobile(user_data_list?.get(2))
                            val intent = Intent(this@OtpViewActivity, MainActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
                            // task and drops the activities above it instead of stacking a new
                            // copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            // Finishing removes this screen, so Back from MainActivity does not
                            // return to it.
                            finish()
                        } else {
                            utilities!!.snackBar(otpTextView!!, response.body()?.message ?: response.message())
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.VerifyOtp>, t: Throwable) {
                    t.printStackTrace()
                    if (dialog!!.isShowing)
                        dialog!!.dismiss()

                    utilities!!.snackBar(otpTextView!!, "Sorry! Something went wrong")
                }
            })
    }


    override fun onClick(v: View?) {
        // Only the resend label is registered with this listener.
        when (v?.id) {
            R.id.tvResendOTP -> {
                resendOtp()
            }
        }
    }


    /**
     * Called by the code view as the user types; nothing is done until the code is complete.
     */
    override fun onInteractionListener() {

    }

    override fun onOTPComplete(otp: String) {
        verifyOtp(otp)
    }

}
