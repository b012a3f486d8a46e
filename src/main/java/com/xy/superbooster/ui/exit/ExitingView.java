/*
 * Full-screen frame that paints a solid background colour and lets ExitRobotDrawer draw the
 * leaving robot over it. The animation starts whenever the view gets a new size, so
 * setAnimatorListener must be called before layout for the end callback to arrive.
 */
package com.xy.superbooster.ui.exit;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExitingView extends FrameLayout {

    private final ExitRobotDrawer robotDrawer;
    private static final int BACKGROUND_COLOR = Color.parseColor("#2993e9");
    private Animator.AnimatorListener animatorListener;

    public ExitingView(Context context) {
        this(context, null);
    }

    public ExitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        robotDrawer = new ExitRobotDrawer(this);
        // The fill uses the background colour, so it blends in while hiding the sinking robot.
        robotDrawer.setFillColor(BACKGROUND_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        robotDrawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starting on resize means the centring in draw uses real width and height; a later size
        // change restarts the animation.
        robotDrawer.startAnimation(animatorListener);
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }
}
