// Stands in for TextSliderView of the GlideSlider library (com.glide.slider.library), which no
// registry here serves: a small replacement written from the app's calls. A slide is an image
// loaded from its URL with Picasso, with a progress bar shown until the image arrives.
package com.glide.slider.library.slidertypes

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class TextSliderView(private val context: Context) {

    private var url: String? = null
    private var progressBarVisible = false

    fun image(url: String): TextSliderView {
        this.url = url
        return this
    }

    fun setProgressBarVisible(visible: Boolean): TextSliderView {
        progressBarVisible = visible
        return this
    }

    /** Builds the page: the image, and over it the progress bar while the image loads. */
    fun getView(): View {
        val page = FrameLayout(context)
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        page.addView(imageView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val progressBar = ProgressBar(context)
        progressBar.visibility = if (progressBarVisible) View.VISIBLE else View.GONE
        page.addView(progressBar, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        Picasso.with(context).load(url).into(imageView, object : Callback {
            override fun onSuccess() {
                progressBar.visibility = View.GONE
            }

            override fun onError() {
                progressBar.visibility = View.GONE
            }
        })
        return page
    }
}
