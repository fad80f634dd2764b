/*
 * Provides shared UI and helper routines: dialogs built on the dialog_alert, progress_dialog and
 * dialog_view_image layouts, date reformatting, email and connectivity checks, fragment
 * replacement, keyboard hiding and string capitalisation. The class holds no state, so each method
 * stands alone and callers pass in the Activity, Context or View it needs. Each dialog builder
 * inflates its layout, looks up views by id, wires button listeners that dismiss the dialog or
 * start an Intent, and then shows it; only dialog() returns an unshown dialog for the caller to
 * manage.
 */
package com.belvidor.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.belvidor.R
import com.google.android.material.snackbar.Snackbar
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class Utilities {

    /**
     * The dialog can't be cancelled by Back or an outside touch, so only its two buttons close it.
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    fun callDialog(activity: Activity, number: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_alert)
        var tvMsg = dialog.findViewById<TextView>(R.id.tvMsg)
        tvMsg.text = "       Do you want to Call now?       "
        val btnOk = dialog.findViewById<Button>(R.id.btnYes)
        val btnCancel = dialog.findViewById<Button>(R.id.btnNo)
        btnCancel.visibility = View.VISIBLE
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnOk.setOnClickListener {
            dialog.dismiss()
            val dial = Intent(Intent.ACTION_DIAL)
            dial.data = Uri.parse("tel:${number}")
            activity.startActivity(dial)
        }
        dialog.show()
    }

    /**
     * A yyyy-MM-dd string is rebuilt as dd-MM-yyyy, which swaps the day and year fields around the
     * month. If parsing fails the exception is printed and an empty string is returned, so callers
     * must handle "" rather than an exception. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing.
     */
    fun dateFormat1(date: String): String {
        val originalFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val targetFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        var formattedDate = ""
        try {
            formattedDate = targetFormat.format(originalFormat.parse(date))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return formattedDate
    }

    fun isValidEmail(email: String): Boolean {
        // The empty check short-circuits, so the pattern only runs on non-empty input.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isConnected(context: Context): Boolean {
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Before API 23 the older NetworkInfo check is used. From API 23 on, a network counts only
        // if it uses cellular or Wi-Fi transport, so a network on any other transport, such as
        // Ethernet, is reported as not connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val netInfo = conMgr.activeNetworkInfo
            if (netInfo == null || !netInfo.isConnected)
                return false
        } else {
            val net = conMgr.getNetworkCapabilities(conMgr.activeNetwork)
            if (net == null || !(net.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || net.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                ))
            )
                return false
        }
        return true
    }

    fun snackBar(fl: View, msg: String) {

        Snackbar.make(fl, msg, Snackbar.LENGTH_LONG).show()
    }

    fun enterNextReplaceFragment(container_id: Int, fr: Fragment, fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // Adding to the back stack lets Back restore the previous fragment.
        // commitAllowingStateLoss avoids an exception after state is saved, but the change may
        // then be lost on restore.
        transaction.addToBackStack(null)
        transaction.replace(container_id, fr).commitAllowingStateLoss()
    }

    fun dialog(ctx: Context): Dialog {
        // The Context must be an Activity, or the cast throws ClassCastException. The dialog is
        // returned without being shown; the caller shows and dismisses it.
        val dialog = Dialog(ctx as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        return dialog
    }

    fun alertDialogVersion(
        activity: Activity,
        msg: String,
        isCancelable: Boolean,
        buttonNoVisibility: Int,
        strDialogFor: String
    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(isCancelable)
        dialog.setContentView(R.layout.dialog_alert)
        var tvMsg = dialog.findViewById<TextView>(R.id.tvMsg)
        tvMsg.text = msg
        val btnOk = dialog.findViewById<Button>(R.id.btnYes)
        btnOk.text = "OK"
        val space = dialog.findViewById<Space>(R.id.space)
        space.visibility = View.GONE
        val btnCancel = dialog.findViewById<Button>(R.id.btnNo)
        // buttonNoVisibility is expected to be a View visibility constant such as View.VISIBLE or
        // View.GONE.
        btnCancel.visibility = buttonNoVisibility
        dialog.findViewById<Button>(R.id.btnYes).setOnClickListener {
            // When strDialogFor is "version", OK opens the app's store page and leaves the dialog
            // open, so it shows again when the user returns. Any other value makes OK simply
            // dismiss.
            if (strDialogFor.equals("version")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.belvidor")
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } else {
                dialog.dismiss()
            }
        }
        dialog.findViewById<Button>(R.id.btnNo).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    fun firstChatCaps(str: String): String {
        var str = str
        // The empty check guards substring(0, 1), which would throw on "". Case conversion uses
        // the default locale; for example, "hELLO" becomes "Hello".
        if (str != "") {
            str = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase()
        }
        return str
    }

    fun hideSoftKeyBoard(v: View?) {
        // A null view is ignored. Otherwise the view's window token tells the input method which
        // window's keyboard to hide.
        if (null != v) {
            val imm =
                v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showDailog(activity: Activity, uri: Uri) {
        // A full-screen light-themed dialog shows the image at the given Uri.
        val dialog = Dialog(activity, android.R.style.Theme_Light)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_view_image)
        val window = dialog.getWindow()
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        // This clears the blur-behind flag and keeps every other window flag.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = wlp
        dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val ivImage = dialog.findViewById<ZoomageView>(R.id.ivZoomImage)
        val circularProgressDrawable = CircularProgressDrawable(ivImage.context)
        circularProgressDrawable.setStrokeWidth(5f)
        circularProgressDrawable.setCenterRadius(30f)
        // The spinner is started before loading so the placeholder animates until Picasso replaces
        // it with the image, or with the launcher icon if loading fails.
        circularProgressDrawable.start()
        Picasso.with(ivImage.context)
            .load(uri)
            .placeholder(circularProgressDrawable)
            .error(R.mipmap.ic_launcher_round)
            .into(ivImage);
        dialog.findViewById<TextView>(R.id.ivCancel)
            .setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
