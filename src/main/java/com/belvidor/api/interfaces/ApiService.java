/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds an implementation in
 * which each method returns a Call that sends nothing until the caller executes or enqueues it,
 * and a Call runs only once unless cloned. Nearly every method posts form-encoded fields to the
 * same server script: the "action" field picks the operation and the other fields are its
 * arguments, so the action strings and field keys form the contract with the server. A few methods
 * instead take a full address through @Url, post to an absolute address, send a serialized body or
 * upload multipart data. Several response classes are shared by unrelated methods, so changing one
 * changes how each of those replies is parsed.
 */
package com.belvidor.api.interfaces;

import com.belvidor.api.AllApiResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserRegisterRes> getRegisterRes(@Field("action") String action, @Field("us_email") String us_email, @Field("us_phone") String us_phone, @Field("refer_by") String refer_by, @Field("us_name") String us_name, @Field("us_pass") String us_pass, @Field("mobile_token") String mobile_token, @Field("register_from") String register_from, @Field("app_version") String app_version, @Field("phone_number_contry") String phone_number_contry,
      @Field("phone_contry_name") String phone_contry_name);


  /**
   * Login posts the username, password, device token and app version. The reply is parsed into the
   * same UserLoginRes class that updateMobileToken uses, so that class must fit both replies.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserLoginRes> getLoginRes(@Field("action") String action, @Field("us_username") String us_username, @Field("us_pass") String us_pass, @Field("mobile_token") String mobile_token, @Field("app_version") String app_version);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserLoginRes> updateMobileToken(@Field("action") String action, @Field("user_id") String user_id, @Field("token") String token);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> getForgetPsdRes(@Field("action") String action, @Field("us_email") String us_email);

  /**
   * This call shares the UserForgetPsdRes reply class with password reset, SMS notification, call
   * status updates, OTP resend, logout and review, so a field added to or removed from that class
   * affects how every one of those replies is read.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> getBusyStatus(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.BannerImgsRes> getBannersRes(@Field("action") String action);

  /**
   * The call listing and getAllAstroForChat send the identical order, sort and search fields but
   * parse into different response classes, so a change to the request shape has to be made in
   * both.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AllAstroForCallRes> getAllAstroRes(@Field("action") String action, @Field("order_by") String order_by, @Field("sort_by") String sort_by, @Field("search_name") String search_name);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AllAstroForCallRes> getAstroProfileRes(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AllAstroReviewsRes> getAllAstroReviewsRes(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  /**
   * Text messages travel as the Msg_chat form field. Images for the same chat order go through
   * postImage instead, which uses multipart encoding.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ChatWithAstroMessagesRes> addChatMessageApi(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id, @Field("user_id") String user_id, @Field("message_by") String message_by, @Field("Msg_chat") String Msg_chat, @Field("chat_order_id") String chat_order_id);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ChatWithAstroMessagesRes> fetchOrderBaseChat(@Field("action") String action, @Field("chat_order_id") String chat_order_id);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.CallHistoryResponse> getAllCallOrderHistory(@Field("action") String action, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ChatOrderHistoryRes> getAllChatOrderHistory(@Field("action") String action, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchMyProfileRes> getMyProfileInfo(@Field("action") String action, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UpdateProfileRes> getUpdateProfileRes(@Field("action") String action, @Field("user_id") String user_id, @Field("us_name") String us_name, @Field("us_email") String us_email, @Field("us_phone") String us_phone, @Field("us_pass") String us_pass);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AddWalletMoneyRes> getInsertUserCredits(@Field("action") String action, @Field("user_id") String user_id, @Field("wallet_amount") String wallet_amount, @Field("added_by") String added_by, @Field("user_name") String user_name, @Field("transction_id") String transction_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchUserVersionRes> getVersionRes(@Field("action") String action);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchWalletTotalBalanceRes> getWalletTotalBalance(@Field("action") String action, @Field("user_id") String user_id);

  /**
   * getWalletTotalBalance, getMaxChatDuration and remainingChatTime all read their replies through
   * FetchWalletTotalBalanceRes, so that one class must hold whatever each of the three replies
   * returns.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchWalletTotalBalanceRes> getMaxChatDuration(@Field("action") String action, @Field("user_id") String user_id, @Field("astrolodger_price") String astrolodger_price);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchWalletTotalBalanceRes> remainingChatTime(@Field("action") String action, @Field("user_id") String user_id, @Field("chat_order_id") String chat_order_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchWalletHistoryRes> getWalletHistory(@Field("action") String action, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("PaytmKit/generateChecksum.php")
  Call<AllApiResponse.ChecksumResponse> getCheckSum(@FieldMap Map<String, String> checksumParams);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.GetAllSettingsRes> getAllSettings(@Field("action") String action);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.Chat> getChats(@Field("action") String action, @Field("chat_order_id") String chat_order_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AllAstroForChatRes> getAllAstroForChat(@Field("action") String action, @Field("order_by") String order_by, @Field("sort_by") String sort_by, @Field("search_name") String search_name);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AstroStatusCheck> astroChatStatusCheck(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserStatusCheck> userStatusCheck(@Field("action") String action, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.EndChatMsgRes> endChatMessageApi(@Field("action") String action, @Field("chat_order_id") String chat_order_id, @Field("astrolodger_id") String astrolodger_id, @Field("chat_end_by") String chat_end_by, @Field("user_id") String user_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UpdateAceeptRejectChatStatusRes> acceptRejectChatStatus(@Field("action") String action, @Field("chat_order_id") String chat_order_id, @Field("updated_by") String updated_by, @Field("rejected_reason") String rejected_reason, @Field("update_chat_status") String update_chat_status);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.StartChatMsgRes> startChatMessageApi(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id, @Field("user_id") String user_id, @Field("token") String token, @Field("user_name") String user_name, @Field("astro_name") String astro_name, @Field("astrolodger_price") String astrolodger_price);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ResponceData> getAstroMobile(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);


  /**
   * The bonus amount is sent as a string, and any formatting of the number is left to the caller.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ScratchResponce> scratchCardBonus(@Field("action") String action, @Field("chat_order_id") String chat_order_id, @Field("scratch_type") String scratch_type, @Field("bonus_amount") String bonus_amount);


  @GET
  Call<ResponseBody> webHookListDetail(@Url String url);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> smsNotificationForUser(@Field("action") String action, @Field("user_id") String user_id, @Field("astro_name") String astro_name, @Field("wait_time_max") String wait_time_max, @Field("astrolodger_id") String astrolodger_id);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.CheckAvailableBalanceForChatCall> checkAvailableBalanceForChatCall(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id, @Field("user_id") String user_id, @Field("astrolodger_price") String astrolodger_price);


  @Multipart
  @POST("astro_json.php")
  Call<AllApiResponse.ChatWithAstroMessagesRes> postImage(@Part MultipartBody.Part image, @Part("action") RequestBody action, @Part("chat_order_id") RequestBody chat_order_id, @Part("astrolodger_id") RequestBody astrolodger_id, @Part("user_id") RequestBody user_id, @Part("message_by") RequestBody message_by);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserBusyStatusRes> checkUserBusyStatus(@Field("action") String action, @Field("user_id") String user_id);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AstroBusyStatusRes> checkAstroBusyStatus(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchCurrentChatUser> getCurrentRunningChat(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> userBusyCheckStatus(@Field("action") String action, @Field("user_id") String user_id);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> updateAstrologerCallStatus(@Field("action") String action, @Field("astrolodger_id") String astrolodger_id, @Field("call_status") String call_status, @Field("user_id") String user_id);


  /**
   * verifyOtp and resendOtp both key the number as phone_number, so the caller must pass it in the
   * same form to both.
   */
  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.VerifyOtp> verifyOtp(@Field("action") String action, @Field("phone_number") String phone_number, @Field("otp_code") String otp_code);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.AboutUs> getAboutUs(@Field("action") String action);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.Support> support(@Field("action") String action);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.FetchCallOrderId> fetchCallOrderId(@Field("action") String action, @Field("call_id") String call_id);

  /**
   * Unlike the form calls, this sends the credentials object as the request body to a path
   * relative to the base URL. The object is encoded by whichever converter the Retrofit instance
   * was built with.
   */
  @POST("orders")
  Call<AllApiResponse.CreateOrder> createOrder(@Body AllApiResponse.Creadinals creadinals);


  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.ServotelCallResp> callToAstrologerApi(@Field("action") String action, @Field("user_id") String user_id,@Field("astrolodger_id") String astrolodger_id);

    @GET
    Call<AllApiResponse.AllCallRecord> allCallRecord(@Header("authorization") String auth,@Url String status);

    @FormUrlEncoded
    @POST("https://api.servetel.in/v1/call/hangup")
    Call<AllApiResponse.UserForgetPsdRes> cancelCall(@Header("authorization") String auth,@Field("call_id") String  call_id);

  /**
   * The reply is parsed as a list of LiveCallStatus rather than a single wrapper object, so the
   * converter must be able to read a collection at the top level.
   */
  @GET
  Call<List<AllApiResponse.LiveCallStatus>> liveCallStatus(@Header("authorization") String auth, @Url String url);

  @GET
  @Streaming
  Call<AllApiResponse.LiveCallDataResp> callLiveCallDataGet(@Url String url);

    @FormUrlEncoded
    @POST("astro_json.php")
    Call<AllApiResponse.UserForgetPsdRes> resendOtp(@Field("action") String action, @Field("phone_number") String phone_number);

  @FormUrlEncoded
  @POST("astro_json.php")
  Call<AllApiResponse.UserForgetPsdRes> logout(
      @Field("action") String action,
      @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("astro_json.php")
    Call<AllApiResponse.UserForgetPsdRes> addReview(
            @Field("action") String action,
            @Field("chat_order_id") String chat_order_id,
            @Field("review_rate") String review_rate,
            @Field("review_msg") String review_msg,
            @Field("review_type") String review_type);

}
