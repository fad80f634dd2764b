/*
 * Retrofit callback for a UserForgetPsdRes call that does nothing with either outcome: the
 * response is ignored, and a failure is dropped without logging or changing any state.
 */
package com.belvidor.Fragments

import com.belvidor.api.AllApiResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallEndCallback : Callback<AllApiResponse.UserForgetPsdRes> {
    override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>, response: Response<AllApiResponse.UserForgetPsdRes>) {}
    override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
    }
}
