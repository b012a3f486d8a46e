/*
 * A View whose whole drawing follows one progress value from 0 to 100. toggle flips targetOn and
 * animates progress toward 0 or 100; each frame sets the ProgressObservable, whose observer
 * invalidates the view, and onDraw derives the ball's position and both colours from the value.
 * When the animator ends, BallFinishObservable gets the end reached, and its observer commits
 * currentState and calls the listener. setStateDirectly sets progress at once and skips that end
 * step, so it never reaches the listener.
 */
package com.xy.superbooster.ui.materialanimatedswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.superbooster.ui.materialanimatedswitch.observer.BallFinishObservable;
import com.xy.superbooster.ui.materialanimatedswitch.observer.ProgressObservable;
import com.xy.superbooster.util.DeviceUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * An on/off switch drawn as a rounded track with a ball. Off (RELEASE) shows a grey track with a
 * light ball at the left; on (PRESS) a light green track with a green ball at the right.
 * <p/>
 * toggle(), or a tap on the view, moves the ball to the other end. The move runs through the
 * ProgressObservable (0 at the left end, 100 at the right); when it ends the BallFinishObservable
 * is told, which sets the new state and, if it changed, calls the OnCheckedChangeListener.
 */
public class MaterialAnimatedSwitch extends View {

    /**
     * Full travel in progress units: 0 is the left end, 100 the right.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Milliseconds for a full end-to-end move; shorter moves get a share of it in toggle.
     */
    private static final long ANIMATION_DURATION = 200;

    /**
     * Track and ball colours at progress 0 and 100; onDraw blends each pair by the current
     * fraction.
     */
    private static final int TRACK_OFF_COLOR = 0xFFBDBDBD;
    private static final int TRACK_ON_COLOR = 0xFF9FDB9A;
    private static final int BALL_OFF_COLOR = 0xFFFAFAFA;
    private static final int BALL_ON_COLOR = 0xFF3AB531;
    /**
     * Translucent black outline stroked around the ball, edgeWidth wide.
     */
    private static final int BALL_EDGE_COLOR = 0x33000000;

    private final ProgressObservable progressObservable = new ProgressObservable();
    private final BallFinishObservable ballFinishObservable = new BallFinishObservable();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    /**
     * Content size in pixels used by onMeasure when the parent leaves the size open, from 44 by 28
     * dp.
     */
    private final int defaultWidth;
    private final int defaultHeight;
    /**
     * One dp in pixels: the ball's outline width and the gap between the ball and the content
     * edge.
     */
    private final int edgeWidth;

    private MaterialAnimatedSwitchState currentState = MaterialAnimatedSwitchState.RELEASE;
    /**
     * The end the ball is at or moving to: true for the right (on) end.
     */
    private boolean targetOn;
    /**
     * The running move, or null while resting. cancelAnimation and onAnimationEnd clear it.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public MaterialAnimatedSwitch(Context context) {
        this(context, null);
    }

    public MaterialAnimatedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultWidth = DeviceUtils.dpToPx(context, 44f);
        defaultHeight = DeviceUtils.dpToPx(context, 28f);
        edgeWidth = DeviceUtils.dpToPx(context, 1f);
        // Makes taps reach performClick, which toggles.
        setClickable(true);
        progressObservable.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Each progress step only redraws; onDraw reads the new value back.
                invalidate();
            }
        });
        ballFinishObservable.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The state delivered is the end this finished move was heading for, captured in
                // toggle.
                boolean isChecked = ballFinishObservable.getState() == BallFinishObservable.BallState.PRESS;
                MaterialAnimatedSwitchState state = isChecked ? MaterialAnimatedSwitchState.PRESS : MaterialAnimatedSwitchState.RELEASE;
                // A ball that turned back and ended where it started changes nothing.
                if (state == currentState) {
                    return;
                }
                currentState = state;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * The resting state. While the ball moves it is still the state the move started from.
     */
    public MaterialAnimatedSwitchState getCurrentState() {
        return currentState;
    }

    /**
     * Moves the ball to the other end. Called again while moving, the ball turns back.
     */
    public void toggle() {
        // Flipped first, so a second toggle mid-move targets the opposite end of the first one.
        targetOn = !targetOn;
        cancelAnimation();
        // Captured per move, so onAnimationEnd reports this move's end even if targetOn changes
        // later.
        final boolean on = targetOn;
        // Starts from where the ball is now, so a reversed move continues from its current spot
        // instead of jumping.
        int from = progressObservable.getProgress();
        int to = on ? MAX_PROGRESS : 0;
        animator = ValueAnimator.ofInt(from, to);
        // Duration scales with distance. From 40 to 100 is 60 units, so 200*60/100 = 120 ms. A
        // full move takes 200 ms, and from equal to to gives 0 ms.
        animator.setDuration(ANIMATION_DURATION * Math.abs(to - from) / MAX_PROGRESS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values; each one becomes the new progress and triggers a
                // redraw.
                progressObservable.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before notifying. If the listener starts a new move from here, its
                // animator is then not overwritten with null afterwards.
                animator = null;
                ballFinishObservable.setState(on
                        ? BallFinishObservable.BallState.PRESS
                        : BallFinishObservable.BallState.RELEASE);
            }
        });
        animator.start();
    }

    /**
     * Puts the ball at the state's end at once, stopping any move. The listener is not called.
     */
    public void setStateDirectly(MaterialAnimatedSwitchState state) {
        // Stops a running move first so that its later updates cannot pull the ball away from the
        // set end.
        cancelAnimation();
        currentState = state;
        // Keeps targetOn in step, so the next toggle heads to the opposite end.
        targetOn = state == MaterialAnimatedSwitchState.PRESS;
        // Jumps progress, which redraws the ball at that end without animating.
        progressObservable.setProgress(targetOn ? MAX_PROGRESS : 0);
    }

    /**
     * Listeners are removed before cancel(), because cancel() also delivers onAnimationEnd.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before super, so a tap works with no OnClickListener set. Super then plays the
        // click sound and calls any listener.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default plus padding unless the spec is EXACTLY or a smaller
        // AT_MOST. For example, 44 dp wide with 4 dp padding on each side asks for 52 dp, and an
        // AT_MOST of 40 dp gives 40.
        setMeasuredDimension(resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float width = right - left;
        float height = bottom - top;
        // Nothing is drawn when padding takes up all the space.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Progress as a fraction from 0 to 1 (35 gives 0.35), used for both position and colour.
        float fraction = progressObservable.getProgress() / (float) MAX_PROGRESS;
        // The ball fills the height unless the view is too narrow for a track of about 2.2 balls.
        float radius = Math.min(height / 2f, width / 4.4f) - edgeWidth;
        float centerY = top + height / 2f;
        // The centre travels between radius+edgeWidth from each side. With width 88, height 40 and
        // edge 1, radius is min(20, 20)-1 = 19 and the span is 88-40 = 48. At fraction 0.5 the
        // centre is left+20+24 = left+44, the middle.
        float centerX = left + edgeWidth + radius + fraction * (width - 2 * (radius + edgeWidth));

        // The track is 0.7 of the ball's diameter high; the ball overhangs its two ends.
        float trackHalf = radius * 0.7f;
        // The track is inset 0.3 radius from each side, so its rounded ends stay under the ball at
        // either end.
        trackRect.set(left + radius * 0.3f, centerY - trackHalf, right - radius * 0.3f, centerY + trackHalf);
        paint.setStyle(Paint.Style.FILL);
        // ArgbEvaluator blends channel by channel, so at 0.5 the track is halfway between grey and
        // light green.
        paint.setColor((Integer) argbEvaluator.evaluate(fraction, TRACK_OFF_COLOR, TRACK_ON_COLOR));
        canvas.drawRoundRect(trackRect, trackHalf, trackHalf, paint);

        paint.setColor((Integer) argbEvaluator.evaluate(fraction, BALL_OFF_COLOR, BALL_ON_COLOR));
        canvas.drawCircle(centerX, centerY, radius, paint);
        // A second pass over the same circle; the outline is drawn after the fill so it stays on
        // top.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edgeWidth);
        paint.setColor(BALL_EDGE_COLOR);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
