// Stands in for ScratchCardLayout of the ScratchCardLayout library (dev.skymansandy.scratchcardlayout),
// which no registry here serves: a small replacement written from the app's calls. A grey cover is
// drawn over the children; touch strokes clear it. The cleared share is counted on a coarse grid
// of cells the strokes pass through, and past REVEAL_PERCENT the whole cover goes.
package dev.skymansandy.scratchcardlayout.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import dev.skymansandy.scratchcardlayout.listener.ScratchListener

class ScratchCardLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var listener: ScratchListener? = null
    private var cover: Bitmap? = null
    private var coverCanvas: Canvas? = null
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 30 * resources.displayMetrics.density
    }
    private val cleared = Array(GRID) { BooleanArray(GRID) }
    private var clearedCount = 0
    private var lastX = 0f
    private var lastY = 0f
    private var started = false
    private var revealed = false

    fun setScratchListener(listener: ScratchListener) {
        this.listener = listener
    }

    /** Removes the whole cover. */
    fun revealScratch() {
        revealed = true
        cover = null
        coverCanvas = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (revealed || w == 0 || h == 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        cover = bitmap
        coverCanvas = Canvas(bitmap)
        cleared.forEach { it.fill(false) }
        clearedCount = 0
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        cover?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !revealed

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (revealed || cover == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!started) {
                    started = true
                    listener?.onScratchStarted()
                }
                lastX = event.x
                lastY = event.y
                scratch(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> scratch(event.x, event.y)
        }
        return true
    }

    /** Clears the cover from the last point to (x, y) and counts the grid cells on the way. */
    private fun scratch(x: Float, y: Float) {
        coverCanvas?.drawLine(lastX, lastY, x, y, clearPaint)
        val cellW = width.toFloat() / GRID
        val cellH = height.toFloat() / GRID
        val steps = (Math.hypot((x - lastX).toDouble(), (y - lastY).toDouble()) / (minOf(cellW, cellH) / 2)).toInt() + 1
        val before = clearedCount
        for (i in 0..steps) {
            val col = ((lastX + (x - lastX) * i / steps) / cellW).toInt()
            val row = ((lastY + (y - lastY) * i / steps) / cellH).toInt()
            if (col in 0 until GRID && row in 0 until GRID && !cleared[row][col]) {
                cleared[row][col] = true
                clearedCount++
            }
        }
        lastX = x
        lastY = y
        invalidate()
        if (clearedCount == before) return
        val percent = clearedCount * 100 / (GRID * GRID)
        listener?.onScratchProgress(this, percent)
        if (percent >= REVEAL_PERCENT) {
            revealScratch()
            listener?.onScratchComplete()
        }
    }

    companion object {
        private const val GRID = 10
        private const val REVEAL_PERCENT = 50
    }
}
