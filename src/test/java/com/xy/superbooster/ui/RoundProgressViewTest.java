/*
 * Builds a RoundProgressView from attributes giving a 12 px stroke and a colour, lays it out at
 * 100 by 100, and draws it into a Canvas subclass whose drawArc records the paint it was given.
 * The test then checks the stroke width and colour the view used. Only the last arc drawn is kept.
 */
package com.xy.superbooster.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.xy.superbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoundProgressViewTest {

    @Test
    public void drawsItsArcWithTheStrokeWidthAndColourOfItsAttributes() {
        RoundProgressView view = new RoundProgressView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.roundStrokeWidth, "12px")
                        .addAttribute(R.attr.roundProgressColor, "#ff00c853").build());
        view.layout(0, 0, 100, 100);
        // One-element arrays let the anonymous canvas hand values back to the test after draw
        // returns.
        final float[] width = new float[1];
        final int[] colour = new int[1];
        // A canvas with no bitmap behind it: only drawArc is overridden, and every other draw call
        // goes to the base Canvas.
        view.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter,
                    Paint paint) {
                width[0] = paint.getStrokeWidth();
                colour[0] = paint.getColor();
            }
        });
        assertEquals(12f, width[0], 0f);
        assertEquals(0xff00c853, colour[0]);
    }
}
