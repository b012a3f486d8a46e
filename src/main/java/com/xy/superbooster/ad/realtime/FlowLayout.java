/*
 * Arranges children in lines that wrap when the next child would pass the available size. With
 * orientation 0 children run left to right and wrap into rows going down; otherwise they run top
 * to bottom and wrap into columns going right. onMeasure measures every child, works out each
 * one's position and stores it in the child's LayoutParams, and records in lineOffsets how far the
 * lines reach. onLayout then places children at those stored positions, so it needs a measure pass
 * first. isOverflow keeps children past the measuring limit out of layout, and an optional debug
 * mode draws the spacing.
 */
package com.xy.superbooster.ad.realtime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.xy.superbooster.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	/**
	 * Layout-wide gaps in pixels. Which one separates children within a line and which separates
	 * lines depends on orientation. A child's own spacing overrides these, and both default to 0.
	 */
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	/**
	 * 0 lays out rows along the width; any other value lays out columns along the height.
	 */
	private int orientation = 0;
	/**
	 * When true, drawChild draws spacing arrows and new-line ticks over each child.
	 */
	private boolean debugEnabled = false;

	/**
	 * Measured height of the child measured most recently, used as the unit for the overflow test
	 * in onMeasure and isOverflow. It stays 0 until a child is measured.
	 */
	private int lineHeight = 0;
	/**
	 * Cross-axis extent of the content, without padding, as of the child measured most recently.
	 */
	private int contentExtent = 0;
	/**
	 * One entry per child index, up to where measuring stopped. Each holds how far the lines
	 * reach, without padding, once that child was placed. isOverflow treats an index with no entry
	 * as overflowing.
	 */
	private List<Integer> lineOffsets = new ArrayList<Integer>();

	public FlowLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		readAttributes(context, attributeSet);
	}

	public FlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		readAttributes(context, attributeSet);
	}

	/**
	 * Uses the child's own value unless it is the -1 unset marker, in which case the layout
	 * default applies.
	 */
	private int getVerticalSpacing(FlowLayout.LayoutParams layoutParams) {
		return layoutParams.hasVerticalSpacing() ? layoutParams.verticalSpacing
				: verticalSpacing;
	}

	/**
	 * The TypedArray is recycled in finally so it is returned even if a read throws.
	 */
	private void readAttributes(Context context, AttributeSet attributeSet) {
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.FlowLayout);
		try {
			horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_flowHorizontalSpacing, 0);
			verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_flowVerticalSpacing, 0);
			orientation = typedArray.getInteger(R.styleable.FlowLayout_flowOrientation, 0);
			debugEnabled = typedArray.getBoolean(R.styleable.FlowLayout_flowDebugDraw, false);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Spacing set on the child is drawn in yellow and the layout-wide spacing in green, each with a
	 * small arrow head. A short red tick marks children that force a new line. An unset spacing of
	 * -1 fails the > 0 test, so the layout default is drawn.
	 */
	private void drawDebugMarkers(Canvas canvas, View view) {
		if (debugEnabled) {
			// New Paints are built on each call, which is once per child per draw while debugging.
			Paint childSpacingPaint = createPaint(Color.YELLOW);
			Paint layoutSpacingPaint = createPaint(Color.GREEN);
			Paint newLinePaint = createPaint(Color.RED);

			FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) view
					.getLayoutParams();

			if (layoutParams.horizontalSpacing > 0) {
				float x = view.getRight();
				// The arrow starts at the child's right edge, halfway down, and runs the length of
				// the spacing. The next two strokes reach back 4 px and 4 px to each side to form
				// the arrow head.
				float y = view.getTop() + view.getHeight() / 2.0F;
				canvas.drawLine(x, y, x + layoutParams.horizontalSpacing, y,
						childSpacingPaint);
				canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0F, y
						- 4.0F, x + layoutParams.horizontalSpacing, y, childSpacingPaint);
				canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0F, y
						+ 4.0F, x + layoutParams.horizontalSpacing, y, childSpacingPaint);
			} else if (horizontalSpacing > 0) {
				float x = view.getRight();
				float y = view.getTop() + view.getHeight() / 2.0F;
				canvas.drawLine(x, y, x + horizontalSpacing, y, layoutSpacingPaint);
				canvas.drawLine(x + horizontalSpacing - 4.0F, y - 4.0F, x
						+ horizontalSpacing, y, layoutSpacingPaint);
				canvas.drawLine(x + horizontalSpacing - 4.0F, y + 4.0F, x
						+ horizontalSpacing, y, layoutSpacingPaint);
			}
			if (layoutParams.verticalSpacing > 0) {
				// Vertical arrows start at the bottom edge, centred horizontally, with the head
				// built the same way.
				float x = view.getLeft() + view.getWidth() / 2.0F;
				float y = view.getBottom();
				canvas.drawLine(x, y, x, y + layoutParams.verticalSpacing,
						childSpacingPaint);
				canvas.drawLine(x - 4.0F, y + layoutParams.verticalSpacing
						- 4.0F, x, y + layoutParams.verticalSpacing, childSpacingPaint);
				canvas.drawLine(x + 4.0F, y + layoutParams.verticalSpacing
						- 4.0F, x, y + layoutParams.verticalSpacing, childSpacingPaint);
			} else if (verticalSpacing > 0) {
				float x = view.getLeft() + view.getWidth() / 2.0F;
				float y = view.getBottom();
				canvas.drawLine(x, y, x, y + verticalSpacing, layoutSpacingPaint);
				canvas.drawLine(x - 4.0F, y + verticalSpacing - 4.0F, x, y
						+ verticalSpacing, layoutSpacingPaint);
				canvas.drawLine(x + 4.0F, y + verticalSpacing - 4.0F, x, y
						+ verticalSpacing, layoutSpacingPaint);
			}
			if (layoutParams.newLine) {
				// The 12 px tick sits on the edge where the new line begins: the left edge for
				// rows, the top edge for columns.
				if (orientation == 0) {
					float x = view.getLeft();
					float y = view.getTop() + view.getHeight() / 2.0F;
					canvas.drawLine(x, y - 6.0F, x, y + 6.0F, newLinePaint);
				} else {
					float x = view.getLeft() + view.getWidth() / 2.0F;
					float y = view.getTop();
					canvas.drawLine(x - 6.0F, y, x + 6.0F, y, newLinePaint);
				}
			}
		}
	}

	/**
	 * Same fallback as getVerticalSpacing, for the horizontal gap.
	 */
	private int getHorizontalSpacing(FlowLayout.LayoutParams layoutParams) {
		return layoutParams.hasHorizontalSpacing() ? layoutParams.horizontalSpacing
				: horizontalSpacing;
	}

	/**
	 * Shared style for all debug lines: a 2 px anti-aliased stroke in the given colour.
	 */
	private Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(2.0F);
		return paint;
	}

	/**
	 * Both dimensions wrap their content.
	 */
	protected LayoutParams createDefaultParams() {
		return new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public LayoutParams createLayoutParams(AttributeSet attributeSet) {
		return new FlowLayout.LayoutParams(getContext(), attributeSet);
	}

	/**
	 * Copies only width and height from foreign params; spacing stays unset and newLine false.
	 */
	protected LayoutParams createLayoutParams(
			ViewGroup.LayoutParams layoutParams) {
		return new FlowLayout.LayoutParams(layoutParams);
	}

	/**
	 * Whether the child at the given index lies past the measured lines.
	 */
	public boolean isOverflow(int index) {
		// An index with no lineOffsets entry counts as overflowing, whether measuring stopped
		// before it or none has run. Otherwise the child overflows when its offset divided by
		// lineHeight (integer division) exceeds 3. For example, 230 / 50 = 4 overflows. A
		// lineHeight of 0 never overflows.
		return lineOffsets.size() > index ? (lineHeight != 0 ? lineOffsets
				.get(index) / lineHeight > 3 ? true : false : false) : true;
	}

	protected boolean checkLayoutParams(
			ViewGroup.LayoutParams layoutParams) {
		// Returning false for other param types makes ViewGroup convert them through
		// generateLayoutParams before adding the child.
		return layoutParams instanceof FlowLayout.LayoutParams;
	}

	protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
		// The markers come after the child so they are drawn on top of it.
		boolean result = super.drawChild(canvas, view, drawingTime);
		drawDebugMarkers(canvas, view);
		return result;
	}

	/**
	 * These generate overrides route to the create methods, so children end up with
	 * FlowLayout.LayoutParams, which onMeasure and onLayout cast to.
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(
			AttributeSet attributeSet) {
		return createLayoutParams(attributeSet);
	}

	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams layoutParams) {
		return createLayoutParams(layoutParams);
	}

	protected void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		int count = getChildCount();
		int index = 0;
		// The given bounds are not used. Each child goes to the posX and posY worked out in
		// onMeasure, at its measured size. The loop ends at the first overflowing index, so later
		// children are not laid out in this pass.
		for (;;) {
			if (index >= count || isOverflow(index))
				break;
			View child = getChildAt(index);
			FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) child
					.getLayoutParams();
			child.layout(layoutParams.posX, layoutParams.posY,
					layoutParams.posX + child.getMeasuredWidth(),
					layoutParams.posY + child.getMeasuredHeight());
			index += 1;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Space inside the padding. It limits line length only when the mode is not UNSPECIFIED.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
				- getPaddingLeft();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int size;
		int mode;
		// From here on, length runs along a line and thickness runs across lines, so one loop
		// serves both orientations.
		if (this.orientation == 0) {
			size = sizeWidth;
			mode = modeWidth;
		} else {
			size = sizeHeight;
			mode = modeHeight;
		}
		// lineThicknessWithSpacing is the current line's largest child thickness plus spacing, and
		// lineThickness the same without spacing. lineLengthWithSpacing is the length used so far
		// including the trailing gap. prevLinePosition is where the current line starts across
		// lines.
		int lineThicknessWithSpacing = 0;
		int lineThickness = 0;
		int lineLengthWithSpacing = 0;
		int prevLinePosition = 0;
		int controlMaxLength = 0;
		int count = getChildCount();
		int controlMaxThickness = 0;
		// Rebuilt on every pass so its indices match the children as measured now.
		this.lineOffsets.clear();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Gone children take no space, and their lineOffsets entry repeats the current
			// thickness, so the list stays indexed by child.
			if (child.getVisibility() != View.GONE) {
				FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) child
						.getLayoutParams();
				// Each child is measured against the whole parent spec minus padding, not against
				// the room left on the line.
				child.measure(
						getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()
								+ getPaddingRight(), layoutParams.width),
						getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
								+ getPaddingBottom(), layoutParams.height));
				int hSpacing = getHorizontalSpacing(layoutParams);
				int vSpacing = getVerticalSpacing(layoutParams);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int childLength;
				int childThickness;
				int spacingLength;
				int spacingThickness;
				if (this.orientation == 0) {
					childLength = childWidth;
					childThickness = childHeight;
					spacingLength = hSpacing;
					spacingThickness = vSpacing;
				} else {
					childLength = childHeight;
					childThickness = childWidth;
					spacingLength = vSpacing;
					spacingThickness = hSpacing;
				}
				int lineLength = lineLengthWithSpacing + childLength;
				lineLengthWithSpacing = lineLength + spacingLength;
				int thicknessBase;
				// No wrapping happens in UNSPECIFIED mode. lineLength leaves out the trailing
				// spacing: with size 300, width 100 and spacing 10, lengths run 100, 210, 320, so
				// the third child starts a new line.
				if (layoutParams.newLine || (mode != MeasureSpec.UNSPECIFIED && lineLength > size)) {
					// The child opens a new line and its length alone becomes the line length. The
					// previous line's thickness plus spacing moves prevLinePosition on: rows of
					// height 50 with spacing 10 start at 0, 60, 120.
					lineThickness = childThickness;
					thicknessBase = childThickness + spacingThickness;
					lineLengthWithSpacing = spacingLength + childLength;
					prevLinePosition += lineThicknessWithSpacing;
					lineLength = childLength;
				} else {
					thicknessBase = lineThicknessWithSpacing;
				}
				// The line's thickness grows to fit its thickest child plus spacing.
				lineThicknessWithSpacing = Math.max(thicknessBase,
						spacingThickness + childThickness);
				lineThickness = Math.max(lineThickness, childThickness);
				int posX;
				int posY;
				if (this.orientation == 0) {
					// lineLength ends at this child's far edge, so subtracting the child's length
					// gives where it starts.
					posX = getPaddingLeft() + lineLength - childLength;
					posY = getPaddingTop() + prevLinePosition;
				} else {
					posX = getPaddingLeft() + prevLinePosition;
					posY = getPaddingTop() + lineLength - childHeight;
				}
				layoutParams.setPosition(posX, posY);
				controlMaxLength = Math.max(controlMaxLength, lineLength);
				// How far all content reaches across lines after this child, without padding.
				controlMaxThickness = prevLinePosition + lineThickness;
				this.lineHeight = childHeight;
				this.contentExtent = controlMaxThickness;
				this.lineOffsets.add(Integer.valueOf(controlMaxThickness));
				// Stop once the content reaches four child heights; later children are skipped in onLayout
				if (this.lineHeight != 0
						&& this.lineOffsets.get(i).intValue() / this.lineHeight > 3) {
					// The reported extent drops one child height. For example, with height 50 and
					// spacing 10, lines end at 50, 110, 170 and 230; measuring stops at 230 and
					// reports 180.
					controlMaxThickness -= this.lineHeight;
					break;
				}
			} else {
				this.lineOffsets.add(Integer.valueOf(controlMaxThickness));
			}
		}
		int length;
		int thickness;
		// Padding is added back on both axes, and resolveSize then fits each size to its spec.
		if (this.orientation == 0) {
			length = getPaddingLeft() + getPaddingRight() + controlMaxLength;
			thickness = controlMaxThickness
					+ (getPaddingBottom() + getPaddingTop());
		} else {
			length = getPaddingBottom() + getPaddingTop() + controlMaxLength;
			thickness = controlMaxThickness
					+ (getPaddingLeft() + getPaddingRight());
		}
		if (this.orientation == 0) {
			setMeasuredDimension(resolveSize(length, widthMeasureSpec),
					resolveSize(thickness, heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(thickness, widthMeasureSpec),
					resolveSize(length, heightMeasureSpec));
		}
	}

	/**
	 * Per-child settings: optional spacing overrides (-1 when unset), a flag forcing the child to
	 * start a new line, and the position onMeasure computes for onLayout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		private int horizontalSpacing;
		private int verticalSpacing;
		private boolean newLine;
		private int posX;
		private int posY;
		/**
		 * Marker for an unset spacing, checked by hasHorizontalSpacing and hasVerticalSpacing.
		 */
		private static int NO_VALUE = -1;

		public LayoutParams(int width, int height) {
			super(width, height);
			this.horizontalSpacing = NO_VALUE;
			this.verticalSpacing = NO_VALUE;
			this.newLine = false;
		}

		public LayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			this.horizontalSpacing = NO_VALUE;
			this.verticalSpacing = NO_VALUE;
			this.newLine = false;
			readAttributes(context, attributeSet);
		}

		public LayoutParams(ViewGroup.LayoutParams layoutParams) {
			super(layoutParams);
			this.horizontalSpacing = NO_VALUE;
			this.verticalSpacing = NO_VALUE;
			this.newLine = false;
		}

		/**
		 * A spacing that is not given stays -1.
		 */
		private void readAttributes(Context context, AttributeSet attributeSet) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
					R.styleable.FlowLayout_LayoutParams);
			try {
				horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_flowHorizontalSpacing,
						NO_VALUE);
				verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_flowVerticalSpacing, NO_VALUE);
				newLine = typedArray.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_flowNewLine, false);
			} finally {
				typedArray.recycle();
			}
		}

		/**
		 * Called from onMeasure. The values are coordinates inside this layout, padding included.
		 */
		public void setPosition(int posX, int posY) {
			this.posX = posX;
			this.posY = posY;
		}

		public boolean hasHorizontalSpacing() {
			return horizontalSpacing != NO_VALUE ? true : false;
		}

		public boolean hasVerticalSpacing() {
			return verticalSpacing != NO_VALUE ? true : false;
		}

	}
}
