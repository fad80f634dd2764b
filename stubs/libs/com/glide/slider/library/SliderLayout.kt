// Stands in for SliderLayout of the GlideSlider library (com.glide.slider.library), which no
// registry here serves: a small replacement written from the app's calls. Each added slide is a
// page; one page is shown at a time, and the pages take turns every few seconds.
package com.glide.slider.library

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.glide.slider.library.slidertypes.TextSliderView

class SliderLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var current = 0

    private val cycle = object : Runnable {
        override fun run() {
            if (childCount < 2) return
            show((current + 1) % childCount)
            postDelayed(this, DURATION)
        }
    }

    fun addSlider(slide: TextSliderView) {
        val page = slide.getView()
        page.visibility = if (childCount == current) View.VISIBLE else View.GONE
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (childCount == 2) startCycle()
    }

    fun removeAllSliders() {
        removeCallbacks(cycle)
        removeAllViews()
        current = 0
    }

    private fun show(index: Int) {
        getChildAt(current).visibility = View.GONE
        current = index
        getChildAt(current).visibility = View.VISIBLE
    }

    private fun startCycle() {
        removeCallbacks(cycle)
        postDelayed(cycle, DURATION)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount > 1) startCycle()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DURATION = 4000L
    }
}
