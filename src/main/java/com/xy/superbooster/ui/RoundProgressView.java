/*
 * Draws a circular progress ring. A full circle is drawn first in the background colour, then an
 * arc in the progress colour that starts at the top and sweeps clockwise in proportion to progress
 * over max. The geometry is recomputed from the current view size on every draw, and setProgress
 * requests that redraw.
 */
package com.xy.superbooster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.superbooster.R;

public class RoundProgressView extends View {

    private int bgColor = Color.TRANSPARENT;

    private int progressColor = Color.WHITE;

    private int strokeWidth = 2;

    private float progress = 1;
    private float max = 1;
    private Paint paint = new Paint();
    private int diameter;
    private int viewHeight;

    /**
     * Reads the stroke width and progress colour from the RoundProgress attributes; the
     * three-argument constructor below keeps the field defaults instead.
     */
    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgress);
        // The stroke width is truncated to whole pixels, 5 when unset.
        strokeWidth = (int) a.getDimension(R.styleable.RoundProgress_roundStrokeWidth, 5);
        progressColor = a.getColor(R.styleable.RoundProgress_roundProgressColor, Color.WHITE);
        a.recycle();
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and sits in the top-left square. With width 100, height
        // 80 and stroke 5, the diameter is 80, the center is 40 and the radius is 40 - 5 / 2 = 38.
        diameter = getWidth();
        viewHeight = getHeight();
        if (diameter > viewHeight)
            diameter = viewHeight;
        int center = diameter / 2;
        int radius = center - strokeWidth / 2;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        RectF oval = new RectF(
                center - radius,
                center - radius,
                center + radius,
                center + radius
        );
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, paint);

        paint.setColor(progressColor);
        // Angle 270 is the top of the circle. With progress 1 and max 4 the sweep is 360 * 1 / 4 =
        // 90 degrees. Max must be nonzero for the sweep to be finite.
        canvas.drawArc(oval, 270, 360 * progress / max, false, paint);
    }

    /**
     * Only stores the value; the new max appears on the next redraw, such as the one setProgress
     * requests.
     */
    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
