/*
 * Counts down a call, writing minutes:seconds into the fragment's tvCountTimer on each tick, so
 * 754000 ms shows "12:34". When it finishes, it hides the timer and ends the call with the stored
 * id.
 */
package com.belvidor.Fragments

import android.os.CountDownTimer
import android.view.View

class CallCountDownTimer(private val fragment: AstrologersLstForCall, private val callId: String, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        val minute = ""+seconds/60
        val second = ""+seconds%60
        fragment.tvCountTimer!!.text = "$minute:$second"

    }

    override fun onFinish() {
        fragment.tvCountTimer!!.visibility = View.GONE
        fragment.callEnd(callId)
    }
}
