/*
 * A drawable that spins the ring bitmap from RingBitmapRenderer inside target bounds while its
 * animator runs. The animator acts only as a frame ticker: each update adds 5 degrees and
 * invalidates. ProgressTimer fades and scales the ring in over 600 ms from its first drawn frame.
 * Nothing is drawn until startAnimation's delay has passed and the bitmap is ready.
 */
package com.xy.superbooster.ui.detect;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;

class SpinnerDrawable extends TintedDrawable {

    private final ProgressTimer progress = new ProgressTimer();

    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The step is per frame, not per unit of time, so at 60 frames a second the ring turns
            // 300 degrees a second.
            advanceRotation();
            invalidateSelf();
        }
    };

    private ValueAnimator animator;

    // Stops and discards the animator, running or still in its start delay.
    private void stopAnimator() {
        if (animator != null) {
            // Listeners are removed before cancel so the cancel doesn't call back into this
            // drawable. The invalidate that follows redraws the bounds empty, since draw paints
            // only while running.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
            invalidateSelf();
        }
    }

    private final Rect bounds = new Rect();

    void startAnimation(long startDelay) {
        stopAnimator();

        finishing = false;
        // The values 0 and 1 are never read. An infinite repeat with a null (linear) interpolator
        // just produces update callbacks every frame.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(updateListener);
        animator.setInterpolator(null);
        animator.start();
    }

    void setTargetBounds(final Rect bounds) {
        // Copied, so the caller may reuse its Rect.
        this.bounds.set(bounds);
    }

    void finish(boolean stopNow) {
        this.finishing = true;
        if (stopNow) {
            stopAnimator();
            onStart();
        }
    }

    private boolean finishing;

    private int rotation;

    private void advanceRotation() {
        rotation += 5;
    }

    @Override
    public void draw(Canvas canvas) {
        // isRunning is false during the start delay, so the ring stays hidden until the delay
        // ends.
        if (isAnimatorRunning()) {
            final Bitmap bitmap = RingBitmapRenderer.getBitmap();
            if (bitmap == null)
                return;

            // Only the first call sets startTime, and it is never cleared, so the fade-in plays
            // from the first frame drawn after a start delay and not again on later starts.
            progress.markStart();

            canvas.save();
            final float progress = this.progress.getProgress();

            // Progress is used both as the alpha fraction and as the scale factor around the
            // bounds centre, so the ring grows while it fades in.
            paint.setAlpha((int) (0xFF * progress));
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            canvas.scale(progress, progress, bounds.centerX(), bounds.centerY());
            canvas.drawBitmap(bitmap, null, bounds, paint);

            canvas.restore();
        }
    }

    // Whether the animator is currently running.
    private boolean isAnimatorRunning() {
        return animator != null && animator.isRunning();
    }

    private final class ProgressTimer {
        long duration = 600;
        long startTime;

        void markStart() {
            if (startTime <= 0) {
                startTime = AnimationUtils.currentAnimationTimeMillis();
            }
        }

        float getProgress() {
            return DetectAnimUtils.progress(startTime, 0, duration);
        }
    }
}
