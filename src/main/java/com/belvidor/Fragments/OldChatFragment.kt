/*
 * Shows the chat history for one conversation, whose id arrives as the first fragment argument,
 * and opens message attachments in a popup. onAttach stores the context, requires the host to be
 * an OnFragmentInteractionListener and injects apiService, so it must run before any other method
 * here. onViewCreated builds the progress dialog, SharedPref and the backing list, then calls
 * getChats on start and on pull-to-refresh; a successful reply refills orderChatMutLst and
 * setChatAdapter binds it to rvChat. Tapping an attachment calls openFile, which picks a viewer
 * from the guessed MIME type and fills webView and pbWebView, which getWebview and the cancel
 * button then use.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import com.belvidor.recyclerview.setUp
import com.squareup.picasso.Picasso

import java.net.URLConnection

import javax.inject.Inject

import kotlinx.android.synthetic.main.chat_fragment.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys shared by newInstance, which writes both strings, and onCreate, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OldChatFragment : Fragment(), View.OnClickListener {


    /**
     * Filled from the arguments in onCreate and passed to getChats as the chat id; it stays null
     * when there are no arguments or the key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private var dialog: Dialog? = null
    private var TAG: String = "Chat"
    /**
     * Set in onAttach; the `!!` uses in onViewCreated rely on attach having already happened.
     */
    private var ctx: Context? = null
    var sharedPref: SharedPref? = null

    /**
     * Backing list handed to rvChat.setUp; each successful response clears it before adding, so a
     * refresh replaces the rows rather than appending to them.
     */
    private var orderChatMutLst: MutableList<AllApiResponse.Chat.Data>? = null

    private var utilities: Utilities = Utilities()
    /**
     * Filled by the AppController component in onAttach; getChats fails if it runs before that
     * injection.
     */
    @Inject
    internal lateinit var apiService: ApiService

    /**
     * Both views are looked up from the dialog layout in openFile and read by getWebview and the
     * cancel listener; each openFile call replaces them.
     */
    private var webView: WebView? = null
    private var pbWebView: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog = utilities.dialog(ctx!!)
        sharedPref = SharedPref(ctx!!)
        orderChatMutLst = arrayListOf()
        //tv_title, rvChat, srChat, tvNoData
        tv_title.text = "Chat"
        img_back.setOnClickListener(this)
        rvChat.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvChat.layoutManager = layoutManager
        // The swipe indicator is turned off at once because getChats shows its own blocking dialog
        // while loading.
        srChat.setOnRefreshListener {
            srChat.setRefreshing(false)
            if (utilities.isConnected(ctx!!)) {
                // With no arguments nothing is requested and the list stays empty.
                if (arguments != null) {
                    getChats(param1)
                }
            } else {
                showSnackBarMsg("Sorry! " + ctx!!.getString(R.string.please_check_your_internet_connection))
            }
        }

        if (utilities.isConnected(ctx!!)) {
            if (arguments != null) {
                getChats(param1)
            }
        } else {
            showSnackBarMsg("Sorry! " + ctx!!.getString(R.string.please_check_your_internet_connection))
        }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun showSnackBarMsg(message: String) {
        utilities.snackBar(flOldChat, message)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The host must implement the listener or attaching throws; the host must also be an
        // Activity whose application is an AppController, or the casts below throw
        // ClassCastException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
        ((context as Activity).application as AppController)
                .getComponent()
                .inject(this)

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The dialog shown here is dismissed in both onResponse and onFailure. A reply that comes after
     * the view is gone changes nothing.
     */
    private fun getChats(chat_id: String?) {
        dialog!!.show()
        // Sends the action name "chat_history_by_id" with the chat id; the call runs
        // asynchronously and Retrofit delivers the callbacks on the main thread.
        apiService.getChats("chat_history_by_id", chat_id)
                .enqueue(object : Callback<AllApiResponse.Chat> {
                    override fun onResponse(call: Call<AllApiResponse.Chat>, response: Response<AllApiResponse.Chat>) {

                        dialog!!.dismiss()
                        // The synthetic view properties below need the fragment's view, so the
                        // callback stops here once the view is destroyed.
                        view ?: return
                        if (response.isSuccessful) {
                            // A false status is a server-side refusal; its message is shown and
                            // the current list is kept.
                            if (response.body()!!.status){
                                orderChatMutLst!!.clear()
                                orderChatMutLst!!.addAll(response.body()!!.data)

                                // The empty-state text is hidden even if the server returns zero
                                // rows.
                                tvNoData.visibility = View.GONE

                                // Errors while binding are only logged, so a bad row leaves the
                                // old list on screen.
                                try {
                                    setChatAdapter()
                                } catch (e: Exception) {
                                    Log.e(TAG, "adapter notify excep=" + e)
                                }
                            } else {
                                showSnackBarMsg("Sorry! " + response.body()!!.message)
                            }
                        } else {
                            // an unsuccessful response carries no body
                            showSnackBarMsg("Sorry! " + response.message())
                        }
                    }

                    override fun onFailure(call: Call<AllApiResponse.Chat>, t: Throwable) {
                        t.printStackTrace()
                        dialog!!.dismiss()
                        view ?: return
                        showSnackBarMsg("Sorry! Something went wrong")
                    }
                })
    }

    /**
     * setUp receives the list, the row layout, a bind block whose receiver is the row view, and an
     * empty item-click block. Every bind hides both bubbles first, because recycled rows may still
     * show the bubble from an earlier message.
     */
    private fun setChatAdapter() {
        rvChat.setUp(orderChatMutLst!!, R.layout.item_chat, { chat ->
            val itemView: View = this
            //ll_recieveMsg, ll_sentMsg, tv_sentTm, tv_sentMsg
            itemView.findViewById<LinearLayout>(R.id.ll_recieveMsg).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_sentMsg).visibility = View.GONE
            // A row counts as sent only when its userId equals the stored user id and messageBy is
            // "user"; a matching userId with any other messageBy is drawn as received.
            if (chat.userId == sharedPref!!.getUserId() && chat.messageBy == "user") {
                //show sent msg
                itemView.findViewById<LinearLayout>(R.id.ll_sentMsg).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_sentTm).text = chat.createdOn
                // An empty msgUpload marks a text message; otherwise it is a file name joined to
                // BASE_URL + "docupload/", e.g. "a.jpg" becomes BASE_URL + "docupload/a.jpg".
                if (chat.msgUpload == "") {
                    itemView.findViewById<ImageView>(R.id.ivSend).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_sentMsg).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_sentMsg).text = chat.msgChat
                } else {
                    val circularProgressDrawable = CircularProgressDrawable(itemView.context)
                    circularProgressDrawable.strokeWidth = 5f // thickness
                    circularProgressDrawable.centerRadius = 30f
                    circularProgressDrawable.start()
                    // While loading, a spinner drawable is shown; if the load fails, for example
                    // because the file is not an image, the launcher icon is shown instead.
                    Picasso.with(itemView.context)
                            .load(AppConstants.BASE_URL + "docupload/" + chat.msgUpload)
                            .fit().placeholder(circularProgressDrawable)
                            .error(R.mipmap.ic_launcher_round)
                            .into(itemView.findViewById<ImageView>(R.id.ivSend))
                    itemView.findViewById<ImageView>(R.id.ivSend).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_sentMsg).visibility = View.GONE

                    // Tapping the thumbnail passes the same full URL to openFile, which decides
                    // how to display it.
                    itemView.findViewById<ImageView>(R.id.ivSend).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            openFile(AppConstants.BASE_URL + "docupload/" + chat.msgUpload)
                        }

                    })
                }
            } else {
                // The received branch mirrors the sent branch, using the received container, text
                // and image views.
                itemView.findViewById<LinearLayout>(R.id.ll_recieveMsg).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_recievedTm).text = chat.createdOn

                if (chat.msgUpload == "") {
                    itemView.findViewById<ImageView>(R.id.ivReceived).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_recievedMsg).visibility = View.VISIBLE

                    itemView.findViewById<TextView>(R.id.tv_recievedMsg).text = chat.msgChat
                } else {
                    val circularProgressDrawable = CircularProgressDrawable(itemView.context)
                    circularProgressDrawable.strokeWidth = 5f // thickness
                    circularProgressDrawable.centerRadius = 30f
                    circularProgressDrawable.start()
                    Picasso.with(itemView.context)
                            .load(AppConstants.BASE_URL + "docupload/" + chat.msgUpload)
                            .fit().placeholder(circularProgressDrawable)
                            .error(R.mipmap.ic_launcher_round)
                            .into(itemView.findViewById<ImageView>(R.id.ivReceived))
                    itemView.findViewById<ImageView>(R.id.ivReceived).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_recievedMsg).visibility = View.GONE

                    itemView.findViewById<ImageView>(R.id.ivReceived).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            openFile(AppConstants.BASE_URL + "docupload/" + chat.msgUpload)
                        }

                    })
                }
            }

        },{ _: View, _: Int ->
        })
    }

    override fun onClick(v: View?) {
        // Only img_back registers this fragment as a click listener, so `v` is that button;
        // pressing it pops the back stack.
        if (v!!.id == R.id.img_back){
            requireFragmentManager().popBackStack()
        }
    }

    /**
     * Builds a full-screen popup with a WebView, then uses the file's guessed MIME type to choose
     * between the image dialog, the Google Docs viewer, direct loading, or doing nothing.
     */
    fun openFile(url: String) {
        val activity = context as Activity
        // Create dialog
        val dialogPopUp = Dialog(activity)
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The popup is not cancelable, so ivCancel is the only way to close it.
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.dialog_webview)

        // The popup is sized to the display's full width and height in pixels.
        val metrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        dialogPopUp.window!!.setLayout(width, height)
        val ivCancel = dialogPopUp.findViewById<TextView>(R.id.ivCancel)
        webView = dialogPopUp.findViewById(R.id.wvAstroDoc)
        pbWebView = dialogPopUp.findViewById(R.id.pbAstroProfile)
        webView!!.getSettings().setJavaScriptEnabled(true)
        webView!!.getSettings().setAllowFileAccess(false)
        ivCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Closing clears the WebView's state and destroys it before dismissing; the field
                // keeps pointing at the destroyed view until the next openFile call.
                webView!!.clearMatches();
                webView!!.clearCache(false);
                webView!!.clearFormData();
                webView!!.clearHistory();

                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                }
                webView!!.destroy()
                dialogPopUp.dismiss()
            }
        })

        // Document types are shown through Google's public viewer, with the file URL
        // percent-encoded as its url parameter.
        val googleDocs = "https://docs.google.com/viewer?url=" + Uri.encode(url) + "&embedded=true"

        // unknown file types have no MIME type and are not opened
        var mType: String = URLConnection.guessContentTypeFromName(url) ?: return
        if (mType.contains("audio")) {
            mType = "audio/*"
        } else if (mType.contains("image")) {
            mType = "image/*"
        } else if (mType.contains("text")) {
            mType = "text/*"
        }

        // A type matching no branch, e.g. "video/mp4", displays nothing, and the popup built above
        // is never shown.
        when (mType) {
            "image/*" -> {
                // Images use the utility dialog with the parsed Uri, so the unused WebView popup
                // is cancelled.
                dialogPopUp.cancel()
                utilities.showDailog(activity, Uri.parse(url))
            }

            "application/pdf",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "text/*",

            "application/vnd.ms-powerpoint.addin.macroEnabled.12",
            "application/vnd.ms-excel.addin.macroEnabled.12",
            "application/vnd.ms-excel.template.macroEnabled.12",
            "application/vnd.ms-excel.sheet.binary.macroEnabled.12",
            "application/vnd.ms-excel.sheet.macroEnabled.12",

            "application/vnd.ms-powerpoint.template.macroEnabled.12",
            "application/vnd.ms-powerpoint.slideshow.macroEnabled.12",
            "application/vnd.ms-word.document.macroEnabled.12",
            "application/vnd.ms-word.template.macroEnabled.12",
            "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
            "application/vnd.openxmlformats-officedocument.presentationml.template",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template" -> {
                getWebview(googleDocs)
                // Showing a dialog for a finishing activity can fail with a window token error, so
                // the popup is shown only while the activity is alive.
                if (!activity.isFinishing) {
                    dialogPopUp.show()
                }
            }
            "audio/*" -> {
                // Audio goes straight into the WebView with no viewer in between.
                getWebview(url)
                if (!activity.isFinishing) {
                    dialogPopUp.show()
                }
            }
        }
    }


    /**
     * Attaches a client that shows the progress bar when a navigation starts and hides it when a
     * page finishes; calling super keeps the default handling, so the WebView itself still loads
     * each link.
     */
    private fun getWebview(myurl: String) {
        webView!!.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                pbWebView!!.visibility = View.VISIBLE
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                pbWebView!!.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        })
        // The bar is shown before the first load because shouldOverrideUrlLoading is not called
        // for loadUrl.
        pbWebView!!.visibility = View.VISIBLE
        webView!!.loadUrl(myurl)
    }

    companion object {

        /**
         * Packs both strings into the arguments Bundle, so they are restored with the fragment;
         * param1 is later read as the chat id.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                OldChatFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
