/*
 * Animates a robot leaving the screen, drawn onto a host View's canvas. startAnimation runs a
 * linear 2300 ms ValueAnimator whose fraction drives updateFrame. That sets the alpha, hand tilt
 * and lift, body slide, fill flag and line width, and draw then paints this state centred in the
 * view. Timeline: fade in to 0.2, hand raised and waving from 0.3 to 0.54, lowered by 0.6, line
 * widening from 0.6 to 0.7, robot sinking behind a fill from 0.7 to 0.8, line shrinking from 0.8
 * to 0.9. Past 0.9 the end listener fires and the run is cancelled.
 */
package com.xy.superbooster.ui.exit;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.xy.superbooster.R;
import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.util.DeviceUtils;

public class ExitRobotDrawer {

    //绘制分身机器人的离开
    private final Bitmap bodyBitmap;
    private final Bitmap handBitmap;
    private final View view;
    /**
     * Counter-clockwise rotation of the hand in degrees; draw skips rotating when it is 0.
     */
    private float tiltDegrees;
    /**
     * Full length of the horizontal line in pixels, centred under the robot.
     */
    private int stretchWidth;
    /**
     * True only between fractions 0.7 and 0.8, while the robot sinks below the line.
     */
    private boolean showFill;

    private final TimeInterpolator rotateInterpolator;
    private final TimeInterpolator stretchInterpolator;

    private ValueAnimator animator;
    private final Paint paint;
    private int fillColor;
    private final Rect bodyRect;
    private final Rect handRect;
    /**
     * Rest positions set once in computeLayout; every frame copies them into bodyRect and handRect
     * before applying offsets.
     */
    private final Rect bodyStartRect;
    private final Rect handStartRect;
    /**
     * The robot's area shifted down by one body height; painting it in the background colour hides
     * the parts as they slide into it.
     */
    private final Rect fillRect;
    private int alpha;
    private Animator.AnimatorListener endListener;
    /**
     * SRC replaces destination pixels instead of blending, so the fill fully covers whatever lies
     * under it.
     */
    private final Xfermode fillXfermode;
    private static final int HIGHLIGHT_COLOR = ColorUtils.setAlphaComponent(Color.WHITE, 128);

    public ExitRobotDrawer(View view) {
        this.rotateInterpolator = new DecelerateInterpolator();
        this.stretchInterpolator = new DecelerateInterpolator();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.bodyRect = new Rect();
        this.handRect = new Rect();
        this.bodyStartRect = new Rect();
        this.handStartRect = new Rect();
        this.fillRect = new Rect();
        this.fillXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        this.view = view;
        bodyBitmap = BitmapFactory.decodeResource(SuperBoosterApplication.getInstance().getResources(), R.drawable.robot_body);
        handBitmap = BitmapFactory.decodeResource(SuperBoosterApplication.getInstance().getResources(), R.drawable.robot_hand);
        setupPaint();
    }

    private void setupPaint() {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // ViewGroups skip onDraw by default; clearing this flag lets the host's onDraw reach
            // draw.
            group.setWillNotDraw(false);
        }
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = DeviceUtils.dpToPx(2.0F);
        paint.setStrokeWidth(strokeWidth);
        computeLayout();
    }

    private void updateFrame(float fraction) {
        bodyRect.set(bodyStartRect);
        handRect.set(handStartRect);
        showFill = false;
        if (fraction < 0.2f) {
            // Example: fraction 0.1 gives alpha 127; from 0.2 on it stays 255.
            alpha = (int) (fraction / 0.2f * 255);
        } else {
            alpha = 255;
        }

        if (fraction >= 0.3f && fraction <= 0.54f) {
            //开始摇摆
            float rate = (fraction - 0.3f) / (0.54f - 0.3f);
            rate = rate % (0.5f);
            rate = rotateInterpolator.getInterpolation(rate);
            tiltDegrees = rate * 20;
        } else {
            tiltDegrees = 0;
        }
        if (fraction <= 0.54f) {
            // Until 0.54 the hand sits higher than rest by 22% of its height.
            handRect.offset(0, -(int) (handStartRect.height() * 0.22f));
        }
        if (fraction > 0.54f && fraction <= 0.6f) {
            float rate = (fraction - 0.54f) / (0.6f - 0.54f);
            rate = 1f - rate;
            // The lift shrinks linearly to zero; for example, at 0.57 it is 11% of the hand
            // height.
            handRect.offset(0, -(int) (handStartRect.height() * 0.22f * rate));
        }

        //变长阶段
        int width = bodyStartRect.right - handStartRect.left;
        int min = (int) (width * 0.6f);
        int max = width * 2;
        if (fraction <= 0.6f) {
            stretchWidth = min;
        } else if (fraction <= 0.7f) {
            //从min到max
            stretchWidth = (int) ((max - min) * ((fraction - 0.6f) / (0.7f - 0.6f)) + min);
        } else if (fraction <= 0.8f) {
            stretchWidth = max;
        } else if (fraction <= 0.9f) {
            float rate = (fraction - 0.8f) / (0.9f - 0.8f);
            rate = 1f - rate;
            rate = stretchInterpolator.getInterpolation(rate);
            // The reversed rate goes from 1 to 0, so the line shrinks from max at 0.8 to 0 at 0.9,
            // decelerated.
            stretchWidth = (int) (rate * max);
        } else {
            stretchWidth = 0;
        }

        if (fraction >= 0.7f && fraction <= 0.8f) {
            //盒子折起了
            showFill = true;
            // Both parts sink by up to one body height into fillRect; at 0.75 they are half way
            // down.
            int offset = (int) ((fraction - 0.7f) / (0.8f - 0.7f) * bodyStartRect.height());
            bodyRect.offset(0, offset);
            handRect.offset(0, offset);
        } else if (fraction > 0.8f) {
            //完全看不到盒子
            bodyRect.setEmpty();
            handRect.setEmpty();
        }

        // Because the run ends here, the last tenth of the 2300 ms never plays; the listener is
        // called with null before cancelAnimation strips all listeners.
        if (fraction > 0.9f) {
            if (endListener != null) {
                endListener.onAnimationEnd(null);
            }
            cancelAnimation();
        }
    }

    /**
     * Coordinates are relative to the robot origin that draw translates to: the hand sits at x 0,
     * the body 1 dp to its right, and the hand's top lies 31.5% of the body height down.
     */
    private void computeLayout() {
        int bodyWidth = bodyBitmap.getWidth();
        int bodyHeight = bodyBitmap.getHeight();
        int handWidth = handBitmap.getWidth();
        int handHeight = handBitmap.getHeight();
        int handLeft = 0;
        int handLeftMargin = DeviceUtils.dpToPx(1.0F);
        int bodyLeft = handLeft + handWidth + handLeftMargin;
        bodyStartRect.set(bodyLeft, 0, bodyLeft + bodyWidth, 0 + bodyHeight);

        int handTop = (int) (bodyStartRect.top + bodyStartRect.height() * 0.315f);
        handStartRect.set(handLeft, handTop, handLeft + handWidth, handTop + handHeight);

        bodyRect.set(bodyStartRect);
        handRect.set(handStartRect);

        fillRect.union(bodyStartRect);
        fillRect.union(handStartRect);
        fillRect.offset(0, bodyStartRect.height());
    }

    /**
     * Listeners are removed before cancel so no callback fires for the abandoned run; the
     * invalidate repaints whatever state was last set.
     */
    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        view.invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void startAnimation(Animator.AnimatorListener listener) {
        cancelAnimation();
        this.endListener = listener;
        // The int values are unused; only the animated fraction matters, and a null interpolator
        // makes it linear.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(2300);
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateFrame(animation.getAnimatedFraction());
                view.invalidate();
            }
        });
        animator.start();
    }

    public void draw(Canvas canvas) {
        paint.setAlpha(this.alpha);
        canvas.save();
        // Centres the robot's span horizontally and the body height vertically; for example, a
        // 1080 px wide view with a 300 px span gives left 390.
        int left = view.getWidth() - (bodyStartRect.right - handStartRect.left);
        left >>= 1;
        int top = view.getHeight() - bodyStartRect.height();
        top >>= 1;
        canvas.translate(left, top);

        canvas.save();
        if (this.tiltDegrees > 0) {
            // Pivot at the hand's horizontal centre, 22% of its height above its rest bottom.
            int pivotX = handStartRect.left + (handStartRect.width() >> 1);
            float pivotY = handStartRect.bottom - handStartRect.height() * 0.22f;
            canvas.rotate(-this.tiltDegrees, pivotX, pivotY);
        }
        if (!this.handRect.isEmpty()) {
            canvas.drawBitmap(handBitmap, null, this.handRect, paint);
        }
        // Restoring here confines the rotation to the hand.
        canvas.restore();

        if (!this.bodyRect.isEmpty()) {
            canvas.drawBitmap(bodyBitmap, null, this.bodyRect, paint);
        }

        if (showFill) {
            paint.setXfermode(fillXfermode);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(this.fillColor);
            canvas.drawRect(this.fillRect, paint);
            paint.setXfermode(null);
        }
        //画横线
        float lineY = bodyStartRect.bottom + paint.getStrokeWidth() / 2;
        // Both ends start at the midpoint between hand left and body right, then spread by half of
        // stretchWidth each way.
        float lineLeft = bodyStartRect.right + handStartRect.left;
        lineLeft = ((int) lineLeft) >> 1;
        float lineRight = bodyStartRect.right + handStartRect.left;
        lineRight = ((int) lineRight) >> 1;
        lineLeft = lineLeft - (stretchWidth >> 1);
        lineRight = lineRight + (stretchWidth >> 1);
        // setColor also replaces the alpha, so the line ignores the fade-in and stays
        // half-transparent white.
        paint.setColor(HIGHLIGHT_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(lineLeft, lineY, lineRight, lineY, paint);
        canvas.restore();
    }
}
