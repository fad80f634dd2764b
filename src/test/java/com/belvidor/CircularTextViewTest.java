/*
 * Checks that CircularTextView paints two circles behind its text: the ring first in the stroke
 * colour, then the fill in the solid colour. LEGACY graphics mode lets ShadowCanvas record each
 * drawCircle call in order, so the test reads back colour, radius and centre. The view is laid out
 * 80 wide by 120 high, yet the expected centre (60, 60) and radius 60 both come from the 120 side.
 * The minimum height is expected to match that side.
 */
package com.belvidor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.appcompat.view.ContextThemeWrapper;

import com.belvidor.Utils.CircularTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: CircularTextView draws its ring and then its fill behind the text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CircularTextViewTest {

    @Test
    public void drawsTheRingAndTheFillBehindTheText() {
        CircularTextView view = new CircularTextView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light));
        view.setText("7");
        view.setSolidColor(Color.RED);
        view.setStrokeColor(Color.BLUE);
        view.setStrokeWidth(2);
        view.layout(0, 0, 80, 120);
        // A 120 by 120 bitmap holds the whole 120-pixel circle. The recorded calls matter here,
        // not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // Exactly two circles: the ring and the fill, and nothing else drawn as a circle.
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent ring = drawn.getDrawnCircle(0), fill = drawn.getDrawnCircle(1);
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Color.BLUE, ring.paint.getColor());
        assertEquals(60f, ring.radius, 0f);
        assertEquals(60f, ring.centerX, 0f);
        assertEquals(60f, ring.centerY, 0f);
        assertEquals(Color.RED, fill.paint.getColor());
        // The fill sits inside the ring, smaller by twice the stroke width in dp scaled by
        // density; at density 1 that is 60 - 2 = 58.
        assertEquals(60f - 2 * density, fill.radius, 0f);
        assertEquals(120, view.getMinHeight());
    }
}
