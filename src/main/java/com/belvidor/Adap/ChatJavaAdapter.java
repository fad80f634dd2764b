/*
 * Binds chat messages to rows that show either the current user's sent bubble or the other side's
 * received bubble, as text or as an uploaded file thumbnail loaded by Picasso from the server's
 * docupload path. Tapping a thumbnail calls openFile, which guesses the file's MIME type from its
 * URL and maps it to a view code. Images go to a separate viewer. Audio is loaded directly, and
 * documents go through an embedded online docs viewer, both in a full-screen dialog. The webView
 * and pbWebView fields are shared state: openFile assigns them from each new dialog, and
 * getWebview and the cancel button read them, so getWebview must run only after openFile has set
 * them.
 */
package com.belvidor.Adap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.belvidor.R;
import com.belvidor.Utils.SharedPref;
import com.belvidor.Utils.Utilities;
import com.belvidor.api.AllApiResponse;
import com.belvidor.api.AppConstants;
import com.squareup.picasso.Picasso;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

public class ChatJavaAdapter extends RecyclerView.Adapter<ChatJavaAdapter.ViewHolder> {

    private String TAG = "ChatJavaAdapter ";
    private Context context;
    /**
     * Held by reference, not copied; rows are read by position both at bind time and at click
     * time.
     */
    private ArrayList<AllApiResponse.ChatWithAstroMessagesRes.ChatWithAstroMessagesItem> arrList;
    private SharedPref sharedPref;
    private String holdOppositPersonImg;
    /**
     * Points at the WebView of the most recently opened dialog and is replaced on every openFile
     * call.
     */
    private WebView webView;
    private ProgressBar pbWebView;


    /**
     * Taking an Activity is what lets openFile later cast context back to Activity for the window
     * manager and the isFinishing checks; SharedPref supplies the user id compared during binding.
     */
    public ChatJavaAdapter(Activity context, ArrayList<AllApiResponse.ChatWithAstroMessagesRes.ChatWithAstroMessagesItem> arrList, String opositPersonImg) {
        this.context = context;
        this.arrList = arrList;
        sharedPref = new SharedPref(context);
        holdOppositPersonImg = opositPersonImg;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        AllApiResponse.ChatWithAstroMessagesRes.ChatWithAstroMessagesItem data = arrList.get(position);
        Log.e("OrderHistoryAdap ", "" + arrList.get(position).id);

        // Both bubbles are hidden first because recycled holders keep the visibility set by the
        // row they showed before.
        holder.ll_recieveMsg.setVisibility(View.GONE);
        holder.ll_sentMsg.setVisibility(View.GONE);


        // A row counts as sent only when it belongs to the logged-in user and message_by is
        // "user"; any other message_by value goes to the received side. equals is called on
        // user_id and message_by, so both must be non-null.
        if (data.user_id.equals(sharedPref.getUserId()) && data.message_by.equals("user")) {

            holder.ll_sentMsg.setVisibility(View.VISIBLE);
            holder.tv_sentTm.setText(data.created_on);

            // An empty msg_upload marks a plain text message; otherwise it is a file name under
            // docupload/, and only the thumbnail shows.
            if (data.msg_upload.equals("")) {
                holder.ivSend.setVisibility(View.GONE);
                holder.tv_sentMsg.setVisibility(View.VISIBLE);
                holder.tv_sentMsg.setText(data.Msg_chat);

            } else {

                // A fresh spinner per bind serves as Picasso's placeholder until the image
                // arrives; the launcher icon replaces it if loading fails.
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                circularProgressDrawable.setStrokeWidth(5f);
                circularProgressDrawable.setCenterRadius(30f);
                circularProgressDrawable.start();

                Picasso.with(context).load(AppConstants.BASE_URL + "docupload/" + data.msg_upload).fit().
                        placeholder(circularProgressDrawable).error(R.mipmap.ic_launcher_round).into(holder.ivSend);
                holder.ivSend.setVisibility(View.VISIBLE);
                holder.tv_sentMsg.setVisibility(View.GONE);

                holder.ivSend.setOnClickListener(view -> {
                    // The position is read when the thumbnail is clicked, not captured at bind, so
                    // the URL follows the item the row holds at that moment.
                    openFile(AppConstants.BASE_URL + "docupload/" + arrList.get(holder.getAdapterPosition()).msg_upload);
                });

            }

        } else {
            holder.ll_recieveMsg.setVisibility(View.VISIBLE);
            holder.tv_recievedTm.setText(data.created_on);


            if (data.msg_upload.equals("")) {
                holder.ivReceived.setVisibility(View.GONE);
                holder.tv_recievedMsg.setVisibility(View.VISIBLE);
                holder.tv_recievedMsg.setText(data.Msg_chat);

            } else {
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                circularProgressDrawable.setStrokeWidth(5f);
                circularProgressDrawable.setCenterRadius(30f);
                circularProgressDrawable.start();


                // Same loading and click handling as the sent branch, aimed at the received image
                // view.
                Picasso.with(context).load(AppConstants.BASE_URL + "docupload/" + data.msg_upload).fit().
                        placeholder(circularProgressDrawable).error(R.mipmap.ic_launcher_round).into(holder.ivReceived);
                holder.ivReceived.setVisibility(View.VISIBLE);
                holder.tv_recievedMsg.setVisibility(View.GONE);

                holder.ivReceived.setOnClickListener(view -> {
                    openFile(AppConstants.BASE_URL + "docupload/" + arrList.get(holder.getAdapterPosition()).msg_upload);
                });

            }
        }
    }


    @Override
    public int getItemCount() {
        return arrList.size();
    }

    /**
     * Must run on the UI thread. The dialog is built before the type is known, so the paths that
     * never show it destroy its WebView instead.
     */
    void openFile(String openUrl) {

        final Activity activity = (Activity) context;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_webview);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Sizes the dialog to the full display in pixels; requireNonNull throws if the dialog has
        // no window.
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
        final TextView ivCancel = dialog.findViewById(R.id.ivCancel);
        // The listener reads the webView field at click time, so it works even though the field is
        // assigned a few lines below; it clears the WebView's state and destroys it before
        // dismissing.
        ivCancel.setOnClickListener(view -> {

            webView.clearMatches();
            webView.clearCache(false);
            webView.clearFormData();
            webView.clearHistory();

            if (webView.canGoBack()) {
                webView.goBack();
            }
            webView.destroy();

            dialog.dismiss();

        });

        webView = dialog.findViewById(R.id.wvAstroDoc);
        pbWebView = dialog.findViewById(R.id.pbAstroProfile);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);

        // The file URL is percent-encoded because it travels as the url query value; an unencoded
        // ? or & inside it would break the viewer's own parameters.
        String googleDocsUrl = "https://docs.google.com/viewer?url=" + Uri.encode(openUrl) + "&embedded=true";

        // This initial 1 never survives, because every branch of the switch below assigns
        // viewType.
        int viewType = 1;
        // The guess uses only the name's extension and makes no request; a null result becomes
        // empty, falls to the default case and yields -1.
        String type = URLConnection.guessContentTypeFromName(openUrl);
        if (type == null) {
            type = "";
        }

        // Map the MIME type to a viewer: audio opens directly, images in a dialog, documents via the docs viewer
        if (type.contains("audio")) {
            type = "audio/*";
        } else if (type.contains("image")) {
            type = "image/*";
        } else if (type.contains("text")) {
            type = "text/*";
        }
        switch (type) {
            case "audio/*":
                viewType = 0;
                break;
            case "image/*":
                viewType = 1;
                break;
            case "application/pdf":
                viewType = 2;
                break;
            case "text/*":
                viewType = 3;
                break;
            case "application/msword":
                viewType = 4;
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                viewType = 5;
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
                viewType = 6;
                break;
            case "application/vnd.ms-word.document.macroEnabled.12":
                viewType = 7;
                break;
            case "application/vnd.ms-word.template.macroEnabled.12":
                viewType = 8;
                break;
            case "application/vnd.ms-excel":
                viewType = 9;
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                viewType = 10;
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
                viewType = 11;
                break;
            case "application/vnd.ms-excel.sheet.macroEnabled.12":
                viewType = 12;
                break;
            case "application/vnd.ms-excel.template.macroEnabled.12":
                viewType = 13;
                break;
            case "application/vnd.ms-excel.addin.macroEnabled.12":
                viewType = 14;
                break;
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                viewType = 15;
                break;
            case "application/vnd.ms-powerpoint":
                viewType = 16;
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                viewType = 17;
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
                viewType = 18;
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.slideshow":
                viewType = 19;
                break;
            case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
                viewType = 20;
                break;
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                viewType = 21;
                break;
            case "application/vnd.ms-powerpoint.template.macroEnabled.12":
                viewType = 22;
                break;
            case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
                viewType = 23;
                break;
            default:
                // The next switch only destroys the unused WebView for -1, so tapping such a file
                // shows nothing.
                viewType = -1;
                break;

        }

        switch (viewType) {
            case 0:
                // Audio loads the raw file URL straight into the WebView.
                getWebview(openUrl);
                // Skips showing a dialog on an activity that is already finishing.
                if (!activity.isFinishing()) dialog.show();

                break;
            case 1:
                // Images use a separate viewer. The WebView dialog built above is left unshown,
                // and its WebView is destroyed.
                new Utilities().showDailog(activity, Uri.parse(openUrl));
                webView.destroy();

                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // Codes 2 to 23 load the encoded viewer URL rather than the file itself.
                getWebview(googleDocsUrl);
                if (!activity.isFinishing()) dialog.show();
                break;
            default:
                webView.destroy();
                break;
        }
    }

    /**
     * Needs openFile to have set webView and pbWebView first. It installs a client that shows the
     * spinner on each in-page navigation and hides it when a page finishes, then shows the spinner
     * for the first load.
     */
    public void getWebview(String mUrl) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                pbWebView.setVisibility(View.VISIBLE);
                // The default result is false, so the WebView keeps following links itself instead
                // of handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pbWebView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        });

        pbWebView.setVisibility(View.VISIBLE);
        webView.loadUrl(mUrl);
    }

    /**
     * Looks up every child view once per inflated row, so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivReceived, ivSend;
        LinearLayout ll_recieveMsg, ll_sentMsg;
        TextView tv_recievedTm, tv_sentMsg, tv_recievedMsg, tv_sentTm;


        public ViewHolder(View v) {
            super(v);
            ivReceived = v.findViewById(R.id.ivReceived);
            ivSend = v.findViewById(R.id.ivSend);
            tv_recievedMsg = v.findViewById(R.id.tv_recievedMsg);
            tv_recievedTm = v.findViewById(R.id.tv_recievedTm);
            tv_sentMsg = v.findViewById(R.id.tv_sentMsg);
            tv_sentTm = v.findViewById(R.id.tv_sentTm);
            ll_recieveMsg = v.findViewById(R.id.ll_recieveMsg);
            ll_sentMsg = v.findViewById(R.id.ll_sentMsg);

        }

    }

}
