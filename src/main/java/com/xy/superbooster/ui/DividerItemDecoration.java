package com.xy.superbooster.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xy.superbooster.R;
import com.xy.superbooster.util.DeviceUtils;

/**
 * Item decoration that reserves space for a divider after each item and draws it there.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    private Drawable divider;

    /**
     * Current orientation. Either {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     */
    private int orientation;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} for a
     * RecyclerView with linear layout manager.
     *
     * @param context   Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     */
    public DividerItemDecoration(Context context, int orientation) {
        divider = context.getResources().getDrawable(R.drawable.xy_00000000);
        setOrientation(orientation);
    }

    /**
     * Sets the orientation for this divider. This should be called if
     * {@link RecyclerView.LayoutManager} changes orientation.
     *
     * @param orientation @(HORIZONTAL or VERTICAL)
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected, so onDraw and
        // getItemOffsets only ever see those two.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists reserve the divider's intrinsic height under each item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Horizontal lists add 6 dp before each item, and the divider width plus 6 dp after
            // it.
            outRect.set(DeviceUtils.dpToPxDefault(6), 0, divider.getIntrinsicWidth()+DeviceUtils.dpToPxDefault(6), 0);
        }
    }

    /**
     * Draws horizontal divider for views. It starts at the start of the view, and ends at the end
     * of the view
     *
     * @param c      Canvas to draw the dividers
     * @param parent RecyclerView to draw the dividers for
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width minus its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Starts just below the child's bottom margin, inside the space reserved by
            // getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws vertical divider for views. It starts at the top of each view, and ends at the bottom
     * of the view
     *
     * @param c      Canvas to draw the dividers
     * @param parent RecyclerView to draw the dividers for
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // The divider spans the parent's height minus its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Starts just past the child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
