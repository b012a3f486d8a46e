/*
 * A GridView that consumes every ACTION_MOVE touch event before the grid sees it, so drags never
 * scroll the grid while down and up events still reach it for taps.
 */
package com.xy.superbooster.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 消费移动事件，禁止网格滚动
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Every action other than a move follows the normal GridView dispatch.
        return super.dispatchTouchEvent(event);
    }
}
