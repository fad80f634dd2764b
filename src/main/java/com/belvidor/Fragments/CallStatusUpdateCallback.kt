/*
 * Retrofit callback for a call status update. It does nothing with a reply and prints the stack
 * trace of a failure, so the caller never learns the outcome.
 */
package com.belvidor.Fragments

import com.belvidor.api.AllApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallStatusUpdateCallback : Callback<AllApiResponse.UserForgetPsdRes> {
    /**
     * The response is ignored; only failures are logged.
     */
    override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>, response: Response<AllApiResponse.UserForgetPsdRes>) {
    }

    override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
        t.printStackTrace()
    }
}
