/*
 * A ScrollView that can be told to ignore scroll gestures through setScrollingEnabled, and that
 * reports each new vertical offset to an optional ScrollListener after the framework has handled
 * the scroll change.
 */
package com.xy.superbooster.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off and which reports scroll positions.
 */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;
    private boolean atTop = true;
    private ScrollListener scrollListener;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves touches with the child views instead of letting
        // the scroll view take over the gesture.
        if (!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // True when the content's top edge sits at the current scroll offset, for example child
        // top 0 with scrollY 0, but not with scrollY 40.
        atTop = (getChildAt(0).getTop() - getScrollY()) == 0;

        super.onScrollChanged(x, y, oldX, oldY);

        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining ACTION_DOWN while disabled means this view does not claim the gesture,
                // so it also gets none of that gesture's later move events.
                if (!scrollingEnabled) {
                    return false;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public interface ScrollListener {
        public void onScroll(int scrollY);
    }
}
