/*
 * Handles the reply to a request to call an astrologer by updating the views and counters held on
 * the AstrologersLstForCall fragment. A successful reply whose message is "Originate failed" or
 * "Endpoint request timed out" is treated as a missed call. Any other successful reply only
 * notifies the live-call webhook. A network failure frees the fragment for a new attempt and shows
 * a snackbar.
 */
package com.belvidor.Fragments

import android.os.CountDownTimer
import android.view.View

import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallToAstrologerCallback(private val fragment: AstrologersLstForCall) : Callback<AllApiResponse.ServotelCallResp> {
    override fun onResponse(call: Call<AllApiResponse.ServotelCallResp>, response: Response<AllApiResponse.ServotelCallResp>) {
        if (response.isSuccessful) {
            val baseResponse = response.body()
            val msg = baseResponse!!.message
            if (msg != null) {
                when (msg) {
                    "Originate failed", "Endpoint request timed out" -> {
                        fragment.tvLiveStatus?.text = "Call missed by astrologer, Please try again"
                        fragment.webHookListDetail(AppConstants.LIVE_CALL_URL)
                        fragment.updateAstrologerCallStatus()
                        fragment.tvCountTimer!!.text = null
                        fragment.tvCountTimer!!.visibility = View.GONE
                        if (fragment.timer != null) {
                            fragment.timer!!.cancel()
                            fragment.timer = null
                        }
                        // The count is checked before the increment below, so this branch runs on
                        // the third miss (count 2 here, 3 afterwards), when no countdown is
                        // started.
                        if (fragment.noOfFailedCallCount == 2) {
                            fragment.tvTryAgain!!.isEnabled = true
                            fragment.tvTryAgain?.text = "Please choose another astrologer"
                        }
                        // On a timeout the text is set whatever the count is; if this is not the
                        // third miss, the first tick of the countdown below replaces it.
                        if (msg == "Endpoint request timed out") {
                            fragment.tvTryAgain?.text = "Please choose another astrologer"
                        }
                        fragment.noOfFailedCallCount = fragment.noOfFailedCallCount + 1
                        fragment.tvFailedCount?.visibility = View.VISIBLE
                        fragment.tvFailedCount?.text = "Missed Count(" + fragment.noOfFailedCallCount + ")"
                        fragment.tvTryAgain?.visibility = View.VISIBLE
                        // Both counters are cleared here so the fragment treats the next attempt
                        // as a fresh call.
                        fragment.answerCallCount = 0
                        fragment.isTaskRunning = false
                        // Retry countdown before the call button is enabled again
                        if (fragment.noOfFailedCallCount != 3) {
                            // The countdown is 30000 ms with 1000 ms ticks, and integer division
                            // shows whole seconds, so 29500 ms left displays "Please Call
                            // Again(29)".
                            object : CountDownTimer(30000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    fragment.tvTryAgain?.text = "Please Call Again(" + millisUntilFinished / 1000 + ")"
                                }

                                override fun onFinish() {
                                    fragment.tvTryAgain?.text = "Please Call Again"
                                    fragment.tvTryAgain!!.isEnabled = true
                                }
                            }.start()
                        }
                        // Returning here skips the webhook call at the end, which the missed-call
                        // branch has already made.
                        return
                    }
                    else -> {}
                }
            }
            // Reached for any successful reply whose message is null or is not one of the two
            // missed-call messages.
            fragment.webHookListDetail(AppConstants.LIVE_CALL_URL)
        }
    }

    /**
     * isTaskRunning is cleared so that another call can be started after a network error.
     */
    override fun onFailure(call: Call<AllApiResponse.ServotelCallResp>, t: Throwable) {
        fragment.isTaskRunning = false
        t.printStackTrace()
        fragment.showSnackBar("Sorry! Something went wrong")
    }
}
