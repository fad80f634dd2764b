/*
 * Runs a paid one-to-one chat between the user and one astrologer. It reads the order and the
 * astrologer from the launching intent, then loads the settings wait time, the wallet balance and
 * the maximum chat duration. From there it either resumes a live chat or shows a birth-details
 * form. Starting a chat checks whether the astrologer is busy, creates an order and shows a
 * non-cancelable waiting countdown. After that, the local "notification_received" broadcast drives
 * the chat: acceptance, new messages and the end. The callbacks share state through chatOrderID,
 * maxDuration, strWaitingTime, dialogTimer and chatTimer, and each message response replaces the
 * list adapter with a new ChatJavaAdapter over the full list the server returned.
 */
package com.belvidor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Adap.ChatJavaAdapter;
import com.belvidor.Fragments.FragmentThankYou;
import com.belvidor.Utils.ProgressRequestBody;
import com.belvidor.Utils.SharedPref;
import com.belvidor.Utils.Utilities;
import com.belvidor.api.AllApiResponse;
import com.belvidor.api.HttpModule;
import com.belvidor.api.interfaces.ApiService;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All clickable views in the layout register this activity as their listener, so every tap is
 * routed through the single switch in onClick.
 */
public class P2PChatDetailJava extends AppCompatActivity implements View.OnClickListener {
    /**
     * These astrologer fields start empty and are filled only by getOldIntent from the intent
     * extras; they are then sent as parameters in the start, send, end and upload calls.
     */
    private String holdAstroId = "";
    /**
     * An empty string means no order exists yet. The value comes from the intent extras or from
     * the start-chat response, and sending, resuming and sending birth details all test it against
     * "" before acting.
     */
    public String chatOrderID = "";
    private String holdAstroPersonImg = "";
    private RecyclerView rv_recievedChat;
    private EditText etName, et_chatMsg, etCity;
    private FrameLayout fl_sendMsg, flStartChat;
    private TextView tvBob, tvTob, tv_endChat, tv_chat_timr, tv_chatCompleted, tvAvailBalance;
    private RadioButton rbMale, rbFemale;
    private RadioGroup rg;
    private Context ctx;
    private LinearLayout ll_commentPost;
    private TextView tv_astroName, tv_astroPrice, tvMaxChatDuration;
    private String holdAstroName = "", strHoldAstroPrice = "";
    /**
     * dialogForApi is the shared progress dialog, created in initialView. dialogTimer is the
     * waiting popup; it stays null until showCountDownTimer builds it, and whether it is showing
     * decides if the wait is still running.
     */
    private Dialog dialogForApi = null, dialogTimer = null;
    /**
     * Both are milliseconds. maxDuration is written by getMaxChatDuration and remainingChatTime.
     * strWaitingTime defaults to 120000 (two minutes) and keeps that value when the settings call
     * supplies no usable number.
     */
    private long maxDuration = 0, strWaitingTime = 120000;
    /**
     * Holds only the chat-duration countdown from showCallTimer. The waiting countdown is not kept
     * in any field, so onDestroy and callEndChatApi cancel only this one.
     */
    private CountDownTimer chatTimer;
    private SharedPref sharedPref;
    private String TAG = "P2PChatJava ";
    private Utilities utilities = new Utilities();
    private TextView tvTitle, tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2_pchat_detail_java);

        // Registered here and unregistered in onDestroy. The action string must match the check
        // inside onReceive, or no broadcast is handled.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver, new IntentFilter("notification_received"));

        // The application context, not the activity, is passed on; it serves SharedPref, the
        // layout manager, connectivity checks and toasts.
        ctx = getApplicationContext();
        initialView(ctx);
    }

    /**
     * Binds every view, then reads the intent, then starts the asynchronous loads. sharedPref is
     * set before getOldIntent runs because remainingChatTime and getMaxChatDuration read the user
     * ID from it.
     */
    public void initialView(Context ctx) {
        this.ctx = ctx;
        sharedPref = new SharedPref(ctx);
        // Marks the chat screen as open; onPause clears this flag and onResume sets it again.
        sharedPref.setIsChatScreenOpened(true);
        rv_recievedChat = findViewById(R.id.rv_recievedChat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_recievedChat.setLayoutManager(mLayoutManager);
        // With stack-from-end, a short list sits at the bottom and a long one opens scrolled to
        // its last, newest message.
        mLayoutManager.setStackFromEnd(true);
        rv_recievedChat.addItemDecoration(new DividerItemDecoration(ctx, DividerItemDecoration.HORIZONTAL));
        fl_sendMsg = findViewById(R.id.fl_sendMsg);
        ImageView iv_backClick = findViewById(R.id.iv_backClick);
        ImageView iv_postOpt = findViewById(R.id.iv_postOpt);
        TextView tv_chatTitle = findViewById(R.id.tv_chatTitle);
        tv_endChat = findViewById(R.id.tv_endChat);
        tv_chat_timr = findViewById(R.id.tv_chat_timer);
        tv_chatCompleted = findViewById(R.id.tv_chatCompleted);
        TextView tv_startChat = findViewById(R.id.tv_startChat);
        flStartChat = findViewById(R.id.flStartChat);
        et_chatMsg = findViewById(R.id.et_chatMsg);
        ll_commentPost = findViewById(R.id.ll_commentPost);
        tv_astroName = findViewById(R.id.tv_astroName);
        tv_astroPrice = findViewById(R.id.tv_astroPrice);
        tvAvailBalance = findViewById(R.id.tvAvailBalance);

        tvMaxChatDuration = findViewById(R.id.tvMaxChatDuration);
        tvTitle = findViewById(R.id.tvTitle);
        tvMsg = findViewById(R.id.tvMsg);

        etCity = findViewById(R.id.etCity);
        tvBob = findViewById(R.id.tvBob);
        tvTob = findViewById(R.id.tvTob);
        etName = findViewById(R.id.etName);
        rbMale = findViewById(R.id.rbMale);
        rbFemale = findViewById(R.id.rbFemale);
        rg = findViewById(R.id.rg);
        FrameLayout flAttchment = findViewById(R.id.flAttchment);


        try {
            // Extras are read only when the intent resolves to this app's own package. Any
            // exception thrown while reading them is logged and shown in a long toast instead of
            // closing the screen.
            if (getIntent() != null && getIntent().resolveActivity(getPackageManager()).getPackageName().equals(BuildConfig.APPLICATION_ID)) {
                getOldIntent();
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            Toast.makeText(ctx, " exception coming : " + e.toString(), Toast.LENGTH_LONG).show();
        }

        // The shared progress dialog is created only after getOldIntent, and getWaitingTime and
        // the later API calls rely on it.
        dialogForApi = utilities.dialog(this);

        // The balance load and the waiting-time load run at the same time, and their responses can
        // arrive in either order.
        getWalletTotalBalance();
        iv_backClick.setOnClickListener(this);
        fl_sendMsg.setOnClickListener(this);
        tv_startChat.setOnClickListener(this);
        tv_endChat.setOnClickListener(this);
        tv_chatTitle.setText("Chat");
        iv_postOpt.setVisibility(View.GONE);
        getWaitingTime();

        tvBob.setOnClickListener(this);
        tvTob.setOnClickListener(this);
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        flAttchment.setOnClickListener(this);


    }

    // fetch the waiting time (in seconds) from the settings api
    private void getWaitingTime() {
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        dialogForApi.show();

        apiService.getAllSettings("setting").enqueue(new Callback<AllApiResponse.GetAllSettingsRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.GetAllSettingsRes> call, Response<AllApiResponse.GetAllSettingsRes> response) {
                Log.e(TAG, "getWaitingTime setting  resp = " + new Gson().toJson(response.body()));
                // The dialog is dismissed before the body is inspected, so it closes for null,
                // failed and successful responses alike.
                dialogForApi.dismiss();

                // A null body, such as an HTTP error, leaves the default wait time in place
                // without any message.
                if (response.body() != null) {
                    if (response.body().status) {
                        // waitTime arrives as a string of seconds and is turned into milliseconds.
                        // For example, "90" becomes 90000. Only the first settings entry is read;
                        // without one holding a number, the default stays.
                        try {
                            strWaitingTime = Long.parseLong(response.body().data.get(0).waitTime) * 1000;
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        }
                    } else {
                        showSnackBar(response.body().message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AllApiResponse.GetAllSettingsRes> call, Throwable t) {
                // On a network failure the wait time stays at its current value, 120000 ms unless
                // a earlier response changed it.
                dialogForApi.dismiss();
            }
        });
    }


    /**
     * Reads the five string extras plus "status" and chooses the layout. The comment box is shown
     * unless status is "" or "rejected". If an order exists and status is "accepted" or "", the
     * form is replaced by the live chat and the remaining time is fetched. Example: status "" with
     * an order ID skips the first check but passes the second, so the chat box still becomes
     * visible. Status "rejected" hides the box and keeps the form.
     */
    private void getOldIntent() {
        holdAstroId = getIntent().getExtras().getString("oppositPersonId");
        chatOrderID = getIntent().getExtras().getString("chatOrderID");
        holdAstroPersonImg = getIntent().getExtras().getString("oppositPersonImg");
        holdAstroName = getIntent().getExtras().getString("astroName");
        strHoldAstroPrice = getIntent().getExtras().getString("astroPrice");
        tv_astroName.setText("Astrologer Name: " + holdAstroName);
        tv_astroPrice.setText("Consultation Charge: ₹" + strHoldAstroPrice);
        Log.e(TAG, "holdAstroId=" + holdAstroId);
        Log.e(TAG, "chatOrderID=" + chatOrderID);
        Log.e(TAG, "holdAstroPersonImg=" + holdAstroPersonImg);

        // Earlier messages are requested only when the intent carried an order ID.
        if (!chatOrderID.equalsIgnoreCase("")) {
            fetchOldChatMessages(chatOrderID);
        }
        ll_commentPost.setVisibility(View.GONE);
        if (!getIntent().getExtras().getString("status").equalsIgnoreCase("") &&
                !getIntent().getExtras().getString("status").equalsIgnoreCase("rejected")) {
            ll_commentPost.setVisibility(View.VISIBLE);
        }
        if (!chatOrderID.equalsIgnoreCase("") && (getIntent().getExtras().getString("status").equalsIgnoreCase("accepted")
                || getIntent().getExtras().getString("status").equalsIgnoreCase(""))) {
            tv_endChat.setVisibility(View.VISIBLE);
            tv_chat_timr.setVisibility(View.VISIBLE);
            flStartChat.setVisibility(View.GONE);
            tv_chatCompleted.setVisibility(View.GONE);
            ll_commentPost.setVisibility(View.VISIBLE);
            rv_recievedChat.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
            etCity.setVisibility(View.GONE);
            tvBob.setVisibility(View.GONE);
            tvTob.setVisibility(View.GONE);
            etName.setVisibility(View.GONE);
            rg.setVisibility(View.GONE);
            // Birth details were already sent for an existing order, so the form stays hidden;
            // remainingChatTime sets maxDuration from the server and starts the chat timer.
            remainingChatTime();


        }
        // Runs for every valid intent. It only updates the label and maxDuration and starts no
        // timer; in the resume case, the timer length is set by whichever value remainingChatTime
        // writes before calling showCallTimer.
        getMaxChatDuration();
    }

    /**
     * Used both to load history and to react to a "Got a new message" broadcast. The waiting popup
     * is dismissed first, since a message means the order is live. A failed call or a non-"1"
     * status leaves the current list untouched.
     */
    public void fetchOldChatMessages(String chatOrderID) {

        // A fresh list per call; the adapter built from it replaces the previous one entirely
        // rather than appending.
        ArrayList invitaionChatList = new ArrayList<>();
        if (dialogTimer != null) {
            dialogTimer.dismiss();
        }
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.fetchOrderBaseChat("fetchChatMessages", "" + chatOrderID).enqueue(new Callback<AllApiResponse.ChatWithAstroMessagesRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Response<AllApiResponse.ChatWithAstroMessagesRes> response) {
                Log.e(TAG, "fetch_invitation_chat  resp = " + new Gson().toJson(response.body()));
                // In this response status is the string "1" for success, unlike the boolean status
                // used by the settings and remaining-time responses.
                if (response.body() != null && response.body().status.equals("1")) {
                    try {
                        invitaionChatList.clear();
                        invitaionChatList.addAll(response.body().data);

                        rv_recievedChat.setAdapter(new ChatJavaAdapter(P2PChatDetailJava.this, invitaionChatList, holdAstroPersonImg));

                    } catch (Exception e) {
                        Log.e("P2PChatJava", "" + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backClick:
                onBackPressed();
                break;

            case R.id.fl_sendMsg:
                // Sending needs non-blank text and an existing order. A blank message or a missing
                // order both show the same "Enter message" error. The text is sent untrimmed.
                if (!TextUtils.isEmpty(et_chatMsg.getText().toString().trim()) && !chatOrderID.equals("")) {
                    if (utilities.isConnected(ctx)) {
                        addChatMessage(et_chatMsg.getText().toString());
                        // The field is cleared as soon as the call is queued, so a failed send
                        // does not bring the text back.
                        et_chatMsg.setText("");
                    } else {
                        showSnackBar("Sorry!  Please check Internet");
                    }
                } else {
                    et_chatMsg.setError("Enter message");
                }
                break;

            case R.id.tv_endChat:
                // Ending is available whenever the button is visible; the server decides whether
                // the order can be ended, and a non-"1" status is shown as a snackbar.
                callEndChatApi();

                break;
            case R.id.tv_startChat:
                // Fields are checked in order: name, birth date, birth time, city, gender. Only
                // the first missing one is reported. A date or time label still showing its
                // placeholder text counts as unset.
                if (!TextUtils.isEmpty(etName.getText())) {
                    if (!tvBob.getText().toString().equals("Choose Date Of Birth")) {
                        if (!tvTob.getText().toString().equals("Choose Time Of Birth")) {
                            if (!TextUtils.isEmpty(etCity.getText())) {
                                if (rbMale.isChecked() || rbFemale.isChecked()) {
                                    // Passing validation does not start the chat directly; the
                                    // busy check runs first and calls callStartChatApi only when
                                    // the astrologer is not reported busy.
                                    astroBusyStatus();
                                } else {
                                    showSnackBar("Please select gendor");
                                }
                            } else {
                                showSnackBar("Please enter place of city");
                            }
                        } else {
                            showSnackBar("Please select birth time");
                        }
                    } else {
                        showSnackBar("Please select birth date");
                    }
                } else {
                    showSnackBar("Please enter name");
                }
                break;
            case R.id.tvBob:
                utilities.hideSoftKeyBoard(etName);
                showDatePicker();
                break;
            case R.id.tvTob:
                utilities.hideSoftKeyBoard(etName);
                showTimePicker();
                break;
            case R.id.rbMale:
            // Selection itself is handled by the radio group; these taps only hide the keyboard
            // opened by the city field.
            case R.id.rbFemale:

                utilities.hideSoftKeyBoard(etCity);
                break;
            case R.id.flAttchment:
                // Attaching goes through the permission check, then the image picker, and the
                // picked file comes back in onActivityResult.
                permession();
                break;
        }
    }


    private void showSnackBar(String message) {
        // Every snackbar on this screen is anchored to the send button's view.
        utilities.snackBar(fl_sendMsg, message);

    }


    /**
     * Tells the server the user rejected the order because the waiting time finished. Any server
     * response, whatever its status, returns the user to MainActivity and finishes this screen. A
     * network failure only hides the progress dialog, so the waiting popup stays up.
     */
    private void callCancelChatApi(String chatOrderID) {
        // The dialog is not shown once the activity is finishing, because a dialog cannot be
        // attached to a window that is closing.
        if (!isFinishing()) {
            if (!dialogForApi.isShowing()) {
                dialogForApi.show();
            }
        }

        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.acceptRejectChatStatus("chat_status_updated_and_start", "" + chatOrderID, "user", "waiting time finished", "rejected").enqueue(new Callback<AllApiResponse.UpdateAceeptRejectChatStatusRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.UpdateAceeptRejectChatStatusRes> call, Response<AllApiResponse.UpdateAceeptRejectChatStatusRes> response) {
                Log.e(TAG + "callCancelChatApi ", "response= " + new Gson().toJson(response.body()));
                if (dialogForApi.isShowing()) {
                    dialogForApi.dismiss();
                }

                Intent intent = new Intent(P2PChatDetailJava.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the stack,
                // clearing the screens above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

            @Override
            public void onFailure(Call<AllApiResponse.UpdateAceeptRejectChatStatusRes> call, Throwable t) {
                if (dialogForApi.isShowing()) {
                    dialogForApi.dismiss();
                }
            }
        });
    }


    /**
     * On status "1" this cancels the chat timer and measures the chat from the server's start and
     * end times. A chat of at least the review threshold stored in SharedPref opens the thank-you
     * fragment for rating; a shorter one returns to MainActivity with "orders" false. Example:
     * start 10:00:00 and end 10:04:59 give 299000 ms, which integer division turns into 4 minutes,
     * so with a threshold of 5 the user goes straight back.
     */
    private void callEndChatApi() {
        if (!isFinishing()) {
            if (!dialogForApi.isShowing()) {
                dialogForApi.show();
            }
        }
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.endChatMessageApi("endChatMessage", "" + chatOrderID, "" + holdAstroId, "user", "" + sharedPref.getUserId()).enqueue(new Callback<AllApiResponse.EndChatMsgRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.EndChatMsgRes> call, Response<AllApiResponse.EndChatMsgRes> response) {
                Log.e(TAG + "endChatMessage ", "response= " + new Gson().toJson(response.body()));
                if (dialogForApi.isShowing()) {
                    dialogForApi.dismiss();
                }
                if (response.body() != null) {
                    if (response.body().status.equals("1")) {
                        if (chatTimer != null) {
                            chatTimer.cancel();
                        }
                        utilities.hideSoftKeyBoard(et_chatMsg);
                        // Both times are parsed with the same pattern and zone, so their
                        // difference in milliseconds does not depend on which zone that is.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date dateStart = null, dateEnd = null;
                        try {
                            dateStart = format.parse(response.body().getData().get(0).getChat_start_time());
                            dateEnd = format.parse(response.body().getData().get(0).getChat_end_time());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // If either time fails to parse, the flow stops here. The timer is already
                        // cancelled, but the screen stays open with no navigation.
                        if (dateEnd != null && dateStart != null) {
                            int totalMin = (int) ((dateEnd.getTime() - dateStart.getTime()) / 1000 / 60);
                            if (totalMin >= sharedPref.getReviewMnt()) {
                                // Four fields in fixed order, astrologer name, order ID, start
                                // time and end time, are joined with the "@#@#" separator into the
                                // single string handed to the fragment.
                                String ratingAstroData = response.body().getData().get(0).getAstro_name() + "@#@#"
                                        + response.body().getData().get(0).getChat_order_id() + "@#@#"
                                        + response.body().getData().get(0).getChat_start_time() + "@#@#"
                                        + response.body().getData().get(0).getChat_end_time();
                                utilities.enterNextReplaceFragment(R.id.container, FragmentThankYou.
                                        newInstance(ratingAstroData), getSupportFragmentManager());
                            } else {
                                Intent intent = new Intent(P2PChatDetailJava.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // NEW_TASK with CLEAR_TOP starts MainActivity even when called
                                // from a callback, and the "orders" extra is set to false for that
                                // screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("orders", false);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        showSnackBar("Sorry !" + response.body().message);
                    }
                }

            }

            @Override
            public void onFailure(Call<AllApiResponse.EndChatMsgRes> call, Throwable t) {
                if (dialogForApi.isShowing()) {
                    dialogForApi.dismiss();
                }
            }
        });
    }


    /**
     * Sends the astrologer ID, the user ID, an empty field, the user's name, the astrologer's name
     * and the price. On status "1", only the first data entry is read for the new order ID, and
     * the waiting popup opens.
     */
    private void callStartChatApi() {
        dialogForApi.show();
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.startChatMessageApi("startChatMessage", "" + holdAstroId, "" + sharedPref.getUserId(),
                "",  "" + sharedPref.getName(), "" + holdAstroName, "" + strHoldAstroPrice).
                enqueue(new Callback<AllApiResponse.StartChatMsgRes>() {
                    @Override
                    public void onResponse(Call<AllApiResponse.StartChatMsgRes> call, Response<AllApiResponse.StartChatMsgRes> response) {
                        dialogForApi.dismiss();
                        if (response.body() != null) {
                            if (response.body().status.equals("1")) {
                                // The order ID is stored before the popup opens, so the acceptance
                                // broadcast and the send button can already see the new order.
                                chatOrderID = response.body().data.get(0).chat_order_id;
                                showCountDownTimer(chatOrderID);
                            } else {
                                showSnackBar("Sorry !" + response.body().message);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<AllApiResponse.StartChatMsgRes> call, Throwable t) {
                        dialogForApi.dismiss();
                    }
                });
    }

    /**
     * Builds the waiting popup and a countdown of strWaitingTime. The wait ends through "choose
     * another astrologer", the countdown finishing while the popup is showing, or a dismissal by
     * the broadcast handler or fetchOldChatMessages.
     */
    private void showCountDownTimer(String chatOrderID) {
        dialogTimer = new Dialog(this);
        dialogTimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the wait ends only through "choose another astrologer", the countdown
        // running out, acceptance or an incoming message.
        dialogTimer.setCancelable(false);
        dialogTimer.setContentView(R.layout.count_down_popup);

        TextView tvCountDownTimer = dialogTimer.findViewById(R.id.tv_countDownTimer);
        TextView tvChooseAnotherAstro = dialogTimer.findViewById(R.id.tv_chooseAnotherAstro);

        tvChooseAnotherAstro.setOnClickListener(view -> {
            // Choosing another astrologer rejects the order at once; callCancelChatApi then leaves
            // the screen when the server answers.
            callCancelChatApi(chatOrderID);

        });
        // The popup is shown only if the shared progress dialog is down. If that dialog is up, the
        // popup is built but never shown, and the onFinish check below then skips the cancel call
        // as well.
        if (!isFinishing()) {
            if (!dialogForApi.isShowing()) {
                dialogTimer.show();
            }
        }


        // strWaitingTime is read once here, so a settings response that arrives after the chat
        // started does not change this countdown.
        new CountDownTimer(strWaitingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 95000 ms left gives 95 s, shown as "1 : 35". Seconds are not
                // zero-padded, so 65 s shows as "1 : 5".
                long timer = millisUntilFinished / 1000;
                String minutes = timer / 60 + "";
                String seconds = timer % 60 + "";

                tvCountDownTimer.setText(minutes + " : " + seconds);
            }

            public void onFinish() {
                tvCountDownTimer.setText("Finished");
                // The cancel call goes out only while the waiting dialog is still showing.
                // Acceptance and fetchOldChatMessages dismiss it, so once the chat is accepted or a
                // message arrives, the timer running out no longer rejects the order.
                if ((dialogTimer != null) && dialogTimer.isShowing()) {
                    callCancelChatApi(chatOrderID);
                }
            }
        }.start();
    }


    /**
     * Posts the text as the user on the current order. The server answers with the full message
     * list, which replaces the adapter. A network failure is ignored, and the text field has
     * already been cleared by then.
     */
    private void addChatMessage(String msgText) {

        ArrayList invitaionChatList = new ArrayList<>();
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.addChatMessageApi("sendChatMessage", "" + holdAstroId, "" + sharedPref.getUserId(), "user", "" + msgText, "" + chatOrderID).
                enqueue(new Callback<AllApiResponse.ChatWithAstroMessagesRes>() {
                    @Override
                    public void onResponse(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Response<AllApiResponse.ChatWithAstroMessagesRes> response) {
                        if (response.body() != null) {
                            if (response.body().status.equals("1")) {
                                invitaionChatList.clear();
                                invitaionChatList.addAll(response.body().data);
                                rv_recievedChat.setAdapter(new ChatJavaAdapter(P2PChatDetailJava.this, invitaionChatList, holdAstroPersonImg));
                            } else {
                                showSnackBar("Sorry !" + response.body().message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Throwable t) {

                    }
                });
    }


    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            moveTaskToBack(false);
        } else {
            Intent intent = new Intent(P2PChatDetailJava.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops broadcasts from reaching a destroyed screen. Cancelling chatTimer
        // keeps its onFinish from calling the end API after the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (chatTimer != null) {
            chatTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles three chatStatus values, matched case-insensitively: "Chat Accepted", "Got a new
     * message" and "chat ended". Any other value, or a missing one, is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notification_received")) {
                // Only the new-message branch uses this order ID from the broadcast; the other
                // branches use the chatOrderID field.
                String chetOrderId = intent.getStringExtra("chat_order_id");

                String notificationtype = intent.getStringExtra("chatStatus");
                if (notificationtype != null && notificationtype.equalsIgnoreCase("Chat Accepted")) {

                    // chat accepted by the astrologer: the wait is over, so the countdown no longer
                    // rejects the order; send the birth details as the first message
                    if (dialogTimer != null) {
                        dialogTimer.dismiss();
                    }
                    hideForm();
                    // Birth details go out only when an order is known and the device is online.
                    // Otherwise nothing is sent, though the form is already hidden.
                    if (!(chatOrderID.equals(""))) {
                        if (utilities.isConnected(ctx)) {

                            String gender = "";
                            // Anything other than a checked male button is sent as "Female"; the
                            // start validation ensured one of the two was checked.
                            if (rbMale.isChecked()) {
                                gender = "Male";
                            } else {
                                gender = "Female";
                            }
                            // Each field goes on its own line, using the platform line separator,
                            // so the astrologer receives the details as a single multi-line
                            // message.
                            String data = "Name: " + etName.getText().toString() + System.getProperty("line.separator") +
                                    "DOB: " + tvBob.getText().toString() + System.getProperty("line.separator") +
                                    "TOB: " + tvTob.getText().toString() + System.getProperty("line.separator") +
                                    "Birth City: " + etCity.getText().toString() + System.getProperty("line.separator") +
                                    "Gendor: " + gender;
                            addChatMessage(data);
                        } else {
                            showSnackBar("Sorry!  Please check Internet");
                        }
                    }

                    // The chat timer starts even when the details could not be sent, using
                    // whatever maxDuration holds at this moment.
                    showCallTimer();
                } else if (notificationtype != null && notificationtype.equalsIgnoreCase("Got a new message")) {


                    fetchOldChatMessages(chetOrderId);

                } else if (notificationtype != null && notificationtype.equalsIgnoreCase("chat ended")) {
                    // A server-side end goes through the same end flow as the button, so the
                    // rating or return logic is shared.
                    callEndChatApi();
                }
            }

        }
    };

    /********************
     * get wallet balance
     ********************/
    private void getWalletTotalBalance() {
        // A null body, such as an HTTP error, shows a balance of 0. A network failure leaves the
        // label as it was.
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.getWalletTotalBalance("fetch_wallet_total_balance",
                sharedPref.getUserId()).enqueue(new Callback<AllApiResponse.FetchWalletTotalBalanceRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.FetchWalletTotalBalanceRes> call,
                                   Response<AllApiResponse.FetchWalletTotalBalanceRes> response) {
                tvAvailBalance.setText("Available Balance: ₹" + (response.body() != null ?
                        response.body().data.toString() : "0"));
            }

            @Override
            public void onFailure(Call<AllApiResponse.FetchWalletTotalBalanceRes> call, Throwable t) {

            }
        });
    }

    /********************
     * get max chat duration
     ********************/
    private void getMaxChatDuration() {
        // Uses its own dialog instance, so its show and dismiss do not interfere with
        // dialogForApi, which getWaitingTime may be showing at the same time.
        Dialog dialog = utilities.dialog(this);
        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        // The server works out, from the user's balance and this price, how many seconds the chat
        // can last.
        apiService.getMaxChatDuration("user_balance_for_chat_check",
                sharedPref.getUserId(), strHoldAstroPrice).enqueue(new Callback<AllApiResponse.FetchWalletTotalBalanceRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.FetchWalletTotalBalanceRes> call,
                                   Response<AllApiResponse.FetchWalletTotalBalanceRes> response) {
                if (response.body() != null) {
                    long data = response.body().data.longValue();
                    // Example: 150 seconds shows "Max Chat Duration: 2:30 min" and sets
                    // maxDuration to 150000. The seconds part is not padded, so 125 shows "2:5
                    // min".
                    tvMaxChatDuration.setText("Max Chat Duration: " + (data / 60) + ":" + (data % 60) + " min");
                    maxDuration = data * 1000;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AllApiResponse.FetchWalletTotalBalanceRes> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On failure only the label reads 0; maxDuration keeps its earlier value, which is
                // 0 unless it was set before.
                tvMaxChatDuration.setText("Max Chat Duration: 0 min");
            }
        });
    }


    // chat timer; ends the chat when it runs out
    public void showCallTimer() {
        // Like the waiting timer, this copies maxDuration when it is built. A later write by
        // getMaxChatDuration or remainingChatTime does not change a running countdown. With 0, it
        // finishes at once and ends the chat. It stops once the chat has ended or the screen is
        // destroyed.
        chatTimer = new CountDownTimer(maxDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                long timer = millisUntilFinished / 1000;
                String minutes = timer / 60 + "";
                String seconds = timer % 60 + "";
                // The label update goes through runOnUiThread, which runs it at once when called
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_chat_timr.setText(minutes + " : " + seconds);
                    }
                });
            }

            public void onFinish() {
                // When the paid time runs out, the chat is ended through the same call as the
                // button, and its response chooses between rating and returning.
                callEndChatApi();
            }
        }.start();
    }

    // date picker function
    private void showDatePicker() {
        // Shows day, month and year wheels, capped at today. The default is the current label if
        // it parses as dd-MM-yyyy; the placeholder text fails to parse, so today is kept instead.
        final String datePattern = "dd-MM-yyyy";
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        SingleDateAndTimePickerDialog.Builder dateBuilder = new SingleDateAndTimePickerDialog.Builder(P2PChatDetailJava.this)
                .mainColor(getResources().getColor(R.color.black))
                .bottomSheet()
                .curved()
                .displayMinutes(false)
                .displayHours(false)
                .displayDays(false)
                .displayMonth(true)
                .displayYears(true)
                .displayDaysOfMonth(true)
                .defaultDate(Calendar.getInstance(Locale.getDefault()).getTime());
        if (!TextUtils.isEmpty(tvBob.getText())) {
            try {
                dateBuilder.defaultDate(simpleDateFormat.parse(tvBob.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        dateBuilder.maxDateRange(calendar.getTime());

        dateBuilder.listener(date -> {
            String selectDate = simpleDateFormat.format(date);
            String todayDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            try {
                // Formatting and reparsing both dates drops the time of day, so picking today
                // passes the check and only a later day is rejected.
                Date selected = simpleDateFormat.parse(selectDate);
                Date today = simpleDateFormat.parse(todayDate);
                // A rejected future date leaves the label unchanged, yet the sheet is still
                // dismissed below.
                if (today.compareTo(selected) >= 0) {
                    calendar.setTimeInMillis(date.getTime());
                    StringBuilder mydate = new StringBuilder();
                    // The label is built by hand in dd-MM-yyyy with zero padding. Example: the 5th
                    // of March 1990 becomes "05-03-1990", which the default parsing above can read
                    // back.
                    if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                        mydate.append("0");
                    }
                    mydate.append(calendar.get(Calendar.DAY_OF_MONTH));
                    if ((calendar.get(Calendar.MONTH) + 1) < 10) {
                        mydate.append("-0");
                    } else {
                        mydate.append("-");
                    }
                    mydate.append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.YEAR));
                    tvBob.setText(mydate.toString());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateBuilder.dismiss();

        });


        dateBuilder.display();
    }

    // time picker function
    private void showTimePicker() {
        // The result is stored as 12-hour "hh:mm a", so 19:30 is stored as "07:30 PM", with AM/PM
        // text in the device locale.
        final String timePattern = "hh:mm a";
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
        SingleDateAndTimePickerDialog.Builder timeBuilder = new SingleDateAndTimePickerDialog.Builder(P2PChatDetailJava.this)
                .mainColor(getResources().getColor(R.color.black))
                .bottomSheet()
                .curved()
                .displayAmPm(true)
                .displayMinutes(true)
                .minutesStep(1)
                .displayHours(true)
                .displayDays(false)
                .displayMonth(false)
                .displayYears(false)
                .displayDaysOfMonth(false)
                .defaultDate(Calendar.getInstance(TimeZone.getDefault()).getTime());
        // The stored time has no date, so today's date in dd/MM/yyyy is prefixed to it with no
        // space, and the result is parsed with the matching combined pattern to set the wheel's
        // default. The placeholder text fails this parse, and the current time is kept instead.
        if (!TextUtils.isEmpty(tvTob.getText())) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String date_time = dayFormat.format(Calendar.getInstance().getTime()) + tvTob.getText().toString();
            SimpleDateFormat dayTimeFormat = new SimpleDateFormat("dd/MM/yyyyhh:mm a", Locale.getDefault());
            dayTimeFormat.setTimeZone(TimeZone.getDefault());
            try {
                timeBuilder.defaultDate(dayTimeFormat.parse(date_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        timeBuilder.listener(date -> {
            tvTob.setText(simpleDateFormat.format(date));
            timeBuilder.dismiss();
        });


        timeBuilder.display();
    }


    /**
     * Used only when resuming an accepted order. Only a successful HTTP response with a true
     * status and non-null data sets maxDuration, and then the chat timer starts. Example: 300
     * seconds gives 300000 ms, starting at "5 : 0". Any other result, exception or failure starts
     * no timer.
     */
    private void remainingChatTime() {
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.remainingChatTime("remaining_user_chat_time", sharedPref.getUserId(), chatOrderID).enqueue(new Callback<AllApiResponse.FetchWalletTotalBalanceRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.FetchWalletTotalBalanceRes> call, Response<AllApiResponse.FetchWalletTotalBalanceRes> response) {
                try {
                    if (response.body() != null && response.isSuccessful() && response.body().status && response.body().data != null) {
                        maxDuration = (long) (response.body().data * 1000);

                        showCallTimer();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<AllApiResponse.FetchWalletTotalBalanceRes> call, Throwable t) {

            }
        });
    }

    /**
     * Switches from the form to the chat layout: the input, list, end button and timer label
     * become visible, and every form field and title is gone in the final state.
     */
    private void hideForm() {
        if (flStartChat != null) {
            flStartChat.setVisibility(View.GONE);
        }
        if (tv_endChat != null) {
            tv_endChat.setVisibility(View.VISIBLE);
        }
        tvTitle.setVisibility(View.VISIBLE);
        ll_commentPost.setVisibility(View.VISIBLE);
        rv_recievedChat.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);
        etCity.setVisibility(View.GONE);
        tvBob.setVisibility(View.GONE);
        tvTob.setVisibility(View.GONE);
        etName.setVisibility(View.GONE);
        rg.setVisibility(View.GONE);
        tv_chat_timr.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is treated as a picked image from ImagePicker and uploaded at once; the
        // library's error code shows its message, and every other result reads as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            //noinspection ConstantConditions
            File file = ImagePicker.Companion.getFile(data);
            addFileMessage(file);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            //noinspection ConstantConditions
            showSnackBar(ImagePicker.Companion.getError(data));
        } else {
            showSnackBar("Task Cancelled");
        }

    }

    /**
     * Uploads one image as a multipart request. The file part is named "Msg_chat_upload" and
     * carries the file's own name, and the other fields go as text/plain parts. The progress
     * callbacks do nothing. Like a text message, a "1" status replaces the list with the server's
     * full copy.
     */
    private void addFileMessage(File file) {
        Dialog dialog = utilities.dialog(this);
        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        ProgressRequestBody fileBody = new ProgressRequestBody(file,
                new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int percentage) {
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void uploadStart() {

                    }
                });

        MultipartBody.Part filePart =
                MultipartBody.Part.createFormData("Msg_chat_upload",
                        file.getName(), fileBody);

        // plain-text form fields of the upload request
        RequestBody action =
                RequestBody.create(MediaType.parse("text/plain"),
                        "send_upload_ChatMessage");

        // These locals share names with the activity's fields, so "this." is needed to read the
        // field values into the request parts.
        RequestBody chatOrderID = RequestBody.create(MediaType.parse("text/plain"),
                this.chatOrderID);

        RequestBody holdAstroId = RequestBody.create(MediaType.parse("text/plain"),
                this.holdAstroId);

        RequestBody userId = RequestBody.create(MediaType.parse("text/plain"),
               sharedPref.getUserId());

        RequestBody messageBy = RequestBody.create(MediaType.parse("text/plain"),
                "user");


        ArrayList invitaionChatList = new ArrayList<>();
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.postImage(filePart, action, chatOrderID, holdAstroId, userId, messageBy).
                enqueue(new Callback<AllApiResponse.ChatWithAstroMessagesRes>() {
                    @Override
                    public void onResponse(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Response<AllApiResponse.ChatWithAstroMessagesRes> response) {
                        if (response.body() != null) {
                            if (response.body().status.equals("1")) {
                                invitaionChatList.clear();
                                invitaionChatList.addAll(response.body().data);
                                rv_recievedChat.setAdapter(new ChatJavaAdapter(P2PChatDetailJava.this, invitaionChatList, holdAstroPersonImg));
                            } else {
                                showSnackBar("Sorry !" + response.body().message);
                            }
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<AllApiResponse.ChatWithAstroMessagesRes> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });


    }

    /**
     * A true status means the astrologer is busy, and only a snackbar is shown. Every other
     * response, including a null body or an HTTP error, goes on to start the chat. A network
     * failure does nothing beyond hiding the dialog.
     */
    private void astroBusyStatus() {
        Dialog dialog = utilities.dialog(this);
        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        final ApiService apiService = HttpModule.getAppClient().create(ApiService.class);
        apiService.checkAstroBusyStatus("astro_busy_status", holdAstroId).enqueue(new Callback<AllApiResponse.AstroBusyStatusRes>() {
            @Override
            public void onResponse(Call<AllApiResponse.AstroBusyStatusRes> call, Response<AllApiResponse.AstroBusyStatusRes> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.body() != null && response.isSuccessful() && response.body().status) {
                    showSnackBar("Astrologer is busy. Please try after some time again.");
                } else {
                    callStartChatApi();
                }
            }

            @Override
            public void onFailure(Call<AllApiResponse.AstroBusyStatusRes> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The flag is false while the screen is in the background and true again when it returns
        // to the foreground.
        sharedPref.setIsChatScreenOpened(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        sharedPref.setIsChatScreenOpened(true);
        super.onResume();
    }

    private void permession() {
        // Asks for storage, network-state and camera permissions together. The image picker opens,
        // with the library's compress and max-size limits, only when all of them are granted. If
        // any is permanently denied, a snackbar offers a shortcut to this app's settings page.
        Dexter.withContext(getApplicationContext()).withPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.CAMERA }).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    ImagePicker.Companion.with(P2PChatDetailJava.this)
                            .compress(312)
                            .maxResultSize(512, 600)
                            .start();

                }
                if (report.isAnyPermissionPermanentlyDenied()) {
                    Snackbar.make(findViewById(R.id.llDetail),"Allow All Permissions", Snackbar.LENGTH_LONG)
                            .setAction("OK", view -> {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            })
                            .show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // The request continues without showing any rationale to the user.
                permissionToken.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

}
