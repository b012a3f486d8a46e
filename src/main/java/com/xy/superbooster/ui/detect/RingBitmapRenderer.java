/*
 * Draws the spinner's static ring image once, on a background thread, into a size-by-size bitmap:
 * a thick dashed glow ring, a thin dashed ring inside it, and a gradient-filled disc. prepareAsync
 * starts the drawing, and getBitmap returns null until it finishes. Callers such as
 * SpinnerDrawable must cope with that null.
 */
package com.xy.superbooster.ui.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.graphics.ColorUtils;

import com.xy.superbooster.ui.process.BackgroundExecutor;
import com.xy.superbooster.util.DeviceUtils;

class RingBitmapRenderer {
    private static RingBitmapRenderer INSTANCE = new RingBitmapRenderer();

    /**
     * Sweep gradients are centred at the origin because the canvas is translated to the bitmap
     * centre before drawing, so each gradient sweeps around the rings.
     */
    private final Shader fadeShader = new SweepGradient(0, 0, ColorUtils.setAlphaComponent(Color.WHITE, 0x0A), ColorUtils.setAlphaComponent(Color.WHITE, 0x80));
    private final Shader solidShader = new SweepGradient(0, 0, ColorUtils.setAlphaComponent(Color.WHITE, 0x0A), Color.WHITE);
    private final Shader glowShader = new SweepGradient(0, 0, ColorUtils.setAlphaComponent(Color.WHITE, 0x0A), ColorUtils.setAlphaComponent(Color.WHITE, 0x50));
    private final DashPathEffect dashEffect = new DashPathEffect(new float[]{DeviceUtils.dpToPx(2f), DeviceUtils.dpToPx(2f)}, 0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();

    /**
     * For example, with size 320: the strokes are 20 and 10, the outer ring sits at radius 150
     * (140 to 160, touching the edge), the middle ring at 135 (130 to 140), and the fill at 125,
     * so the three nest without overlap.
     */
    private final int size = DetectAnimatorView.size;

    private final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    private final int strokeWidth = size >> 4;
    private final int thinStrokeWidth = size >> 5;

    private final int outerRadius = (size - strokeWidth) >> 1;
    private final int middleRadius = ((size - thinStrokeWidth) >> 1) - strokeWidth;
    private final int innerRadius = ((size - thinStrokeWidth) >> 1) - strokeWidth - thinStrokeWidth;

    /**
     * Volatile so a UI thread that reads true also sees the pixels drawn on the background thread.
     */
    private volatile boolean rendered;

    private RingBitmapRenderer() {
    }

    static void prepareAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.PrioritizedTask<>(new Runnable() {
            @Override
            public void run() {
                INSTANCE.renderOnce();
            }
        }));
    }

    private void drawGlowRing(Canvas canvas) {
        // paint and path are shared by all three draw steps, so each step resets the style, shader
        // and path effect it needs.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(glowShader);
        paint.setPathEffect(dashEffect);
        path.rewind();
        path.addCircle(0, 0, outerRadius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    static Bitmap getBitmap() {
        return INSTANCE.rendered ? INSTANCE.bitmap : null;
    }

    private void drawSolidRing(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStrokeWidth);
        paint.setShader(solidShader);
        paint.setPathEffect(dashEffect);
        path.rewind();
        path.addCircle(0, 0, middleRadius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    private void drawFill(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(fadeShader);
        // The dash effect left by the ring steps is cleared so the disc is filled solid.
        paint.setPathEffect(null);

        canvas.drawCircle(0, 0, innerRadius, paint);
    }

    /**
     * Synchronized together with the flag, so repeated prepareAsync calls draw into the bitmap
     * only once.
     */
    private synchronized void renderOnce() {
        if (!rendered) {
            canvas.save();
            canvas.translate(size >> 1, size >> 1);
            drawGlowRing(canvas);
            drawSolidRing(canvas);
            drawFill(canvas);
            canvas.restore();
            rendered = true;
        }
    }
}
