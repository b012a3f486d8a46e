/*
 * Measures and lays out FlowLayouts by hand, using children of 100x40 px, and checks where the
 * children land. Spacings come from the layout's own attributes and from per-child attributes,
 * which reach each child through generateLayoutParams.
 */
package com.xy.superbooster.ad.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.xy.superbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrapsChildrenWithItsAndTheirSpacings() {
        FlowLayout flow = new FlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flowHorizontalSpacing, "10px")
                .addAttribute(R.attr.flowVerticalSpacing, "5px").build());
        child(flow, size());
        View b = child(flow, size());
        View c = child(flow, size().addAttribute(R.attr.layout_flowVerticalSpacing, "20px"));
        View d = child(flow, size().addAttribute(R.attr.layout_flowNewLine, "true")
                .addAttribute(R.attr.layout_flowHorizontalSpacing, "50px"));
        View e = child(flow, size());

        // One a line; d would start below four child heights: left out.
        layout(flow, 100);
        // A new View has width 0 until it is laid out, so 0 shows that d got no bounds in this
        // pass.
        assertEquals(0, d.getWidth());

        // Measured again wider: c wraps, d starts a line, e keeps d's own spacing.
        layout(flow, 300);
        // At 300 px, a takes 0..100 and b starts after a's 10 px spacing at 110; c would need
        // 220..320, past 300, so it wraps.
        assertPosition(b, 110, 0);
        // The second line starts below a's 40 px plus the 5 px vertical spacing: 45.
        assertPosition(c, 0, 45);
        // c's own vertical spacing of 20 replaces the 5 below its line: 45 + 40 + 20 = 105.
        assertPosition(d, 0, 105);
        // d's horizontal spacing of 50 sets the gap after it: 0 + 100 + 50 = 150.
        assertPosition(e, 150, 105);
        // The last line's top plus one child height, with no spacing below: 105 + 40 = 145.
        assertEquals(145, flow.getMeasuredHeight());
    }

    @Test
    public void flowsInColumnsAndDrawsSpacingsWhenItsAttributesSaySo() {
        FlowLayout flow = new FlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flowOrientation, "vertical")
                .addAttribute(R.attr.flowVerticalSpacing, "5px")
                .addAttribute(R.attr.flowDebugDraw, "true").build());
        child(flow, size());
        View b = child(flow, size());
        layout(flow, 300);
        // In columns, b stacks under a at 40 + 5 = 45 while its x stays 0.
        assertPosition(b, 0, 45);

        final int[] lines = new int[1];
        flow.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        // Any drawLine call counts; debug drawing only has to draw something.
        assertTrue(lines[0] > 0);
    }

    @Test
    public void aGoneChildTakesNoSpaceAndTheNextStillShow() {
        FlowLayout flow = new FlowLayout(context, Robolectric.buildAttributeSet().build());
        child(flow, size()).setVisibility(View.GONE);
        View b = child(flow, size());
        View c = child(flow, size());
        layout(flow, 300);
        assertPosition(b, 0, 0);
        assertPosition(c, 100, 0);
        // With no spacings given, children sit edge to edge; the gone child is skipped, so b takes
        // 0,0 and c keeps its full height.
        assertEquals(40, c.getHeight());
    }

    private static AttributeSetBuilder size() {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "100px")
                .addAttribute(android.R.attr.layout_height, "40px");
    }

    private static View child(FlowLayout flow, AttributeSetBuilder attributes) {
        View view = new View(flow.getContext());
        // The params come from the flow layout, so its layout_flow* attributes are read along with
        // width and height.
        flow.addView(view, flow.generateLayoutParams(attributes.build()));
        return view;
    }

    private static void layout(FlowLayout flow, int width) {
        // EXACTLY fixes the width to the given value; AT_MOST lets the layout choose its own
        // height, up to 400.
        flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
    }

    private static void assertPosition(View view, int left, int top) {
        assertEquals(left, view.getLeft());
        assertEquals(top, view.getTop());
    }
}
