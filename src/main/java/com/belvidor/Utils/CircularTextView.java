/*
 * Draws a text view on top of two concentric filled circles: an outer one in the stroke color and
 * an inner one in the solid color, inset by the stroke width so the outer color shows as a ring.
 * The setters only store the colors and width in fields, and each draw reads them, so the setters
 * themselves do not trigger a redraw.
 */
package com.belvidor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {

    /**
     * Outer circle color. It stays 0, which is fully transparent in ARGB, until setStrokeColor is
     * called.
     */
    int strokeColor;
    int solidColor;
    /**
     * Ring thickness in pixels, already converted from dp by setStrokeWidth.
     */
    private float strokeWidth;


    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {

        Paint strokePaint = new Paint();
        Paint solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side becomes the diameter. For example, 80x60 px gives diameter 80 and radius
        // 40, so both circles are centered at (40, 40).
        int diameter = Math.max(h, w);
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, strokePaint);
        // The inner circle is smaller by strokeWidth, leaving a ring of that width where the outer
        // circle shows through.
        canvas.drawCircle(radius, radius, radius - strokeWidth, solidPaint);
        // Text is drawn last so it sits above both circles.
        super.draw(canvas);
    }


    public void setStrokeWidth(int dp) {
        // Converts dp to pixels with the display density. For example, 2 dp at density 3.0 becomes
        // 6 px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp * scale;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }
}
