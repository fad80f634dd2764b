// Stands in for TSnackbar of the TopSnackbar library (com.androidadvance.topsnackbar), which no
// registry here serves: a small replacement written from the app's calls. It shows a message bar
// at the top of the screen's content for the given time in milliseconds.
package com.androidadvance.topsnackbar

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class TSnackbar private constructor(private val anchor: View, text: CharSequence, private val duration: Int) {

    val view: View

    init {
        val bar = FrameLayout(anchor.context)
        bar.setBackgroundColor(Color.DKGRAY)
        val textView = TextView(anchor.context)
        textView.id = com.google.android.material.R.id.snackbar_text
        textView.text = text
        val padding = (16 * anchor.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        bar.addView(textView)
        bar.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        view = bar
    }

    /** Adds the bar at the top of the screen's content frame and removes it after the duration. */
    fun show() {
        var parent: FrameLayout? = null
        var v: View? = anchor
        while (v != null) {
            if (v is FrameLayout) {
                parent = v
                if (v.id == android.R.id.content) break
            }
            v = v.parent as? View
        }
        if (parent == null) return
        parent.addView(view)
        Handler(Looper.getMainLooper()).postDelayed({ (view.parent as? ViewGroup)?.removeView(view) }, duration.toLong())
    }

    companion object {
        const val LENGTH_SHORT = 1500
        const val LENGTH_LONG = 2750

        fun make(view: View, text: CharSequence, duration: Int): TSnackbar = TSnackbar(view, text, duration)
    }
}
