/*
 * onMeasure sizes every visible child, takes the largest width and height as one shared cell, and
 * stores the column and row counts that onLayout then reuses, so layout depends on a prior measure
 * pass. Children that are GONE take no cell in either pass.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the dashboard buttons out in a grid: as many columns as the widest button allows, rows as
 * needed, with the free space shared evenly between and around them.
 */
public class DashboardLayout extends ViewGroup {

	private int cellWidth;
	private int cellHeight;
	private int columns;
	private int rows;

	public DashboardLayout(Context context) {
		super(context);
	}

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		cellWidth = 0;
		cellHeight = 0;
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width, width), childSpec(lp.height, MeasureSpec.getSize(heightMeasureSpec)));
			cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
			visible++;
		}
		// Columns are as many cells as fit the width, capped by the visible count and never below
		// one; e.g. width 500, cell 120, 7 children gives min(7, 4) = 4 columns and (7 + 3) / 4 =
		// 2 rows. With no width or zero-width cells all visible children share one row, and none
		// visible gives one column and 0 rows.
		columns = (cellWidth > 0 && width > 0) ? Math.max(1, Math.min(visible, width / cellWidth)) : Math.max(1, visible);
		rows = (visible + columns - 1) / columns;
		int height = resolveSize(rows * cellHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(resolveSize(columns * cellWidth, widthMeasureSpec), height);
	}

	/**
	 * A fixed size is imposed exactly, MATCH_PARENT takes all the space available, and
	 * WRAP_CONTENT (any other negative) may use up to it.
	 */
	private static int childSpec(int size, int available) {
		if (size >= 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		if (size == LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Zero rows means nothing visible was measured, so nothing is placed.
		if (rows == 0) return;
		int width = r - l;
		int height = b - t - getPaddingTop() - getPaddingBottom();
		// Spare width splits into columns + 1 equal gaps, one before each column and one after the
		// last; e.g. width 500 and 4 cells of 120 give (500 - 480) / 5 = 4 px. Cells wider than
		// the view clamp the gap to 0.
		int hSpace = Math.max(0, (width - columns * cellWidth) / (columns + 1));
		int vSpace = Math.max(0, (height - rows * cellHeight) / (rows + 1));
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			// index counts only visible children, so cells fill row by row with no holes for GONE
			// ones.
			int col = index % columns;
			int row = index / columns;
			int left = hSpace + col * (cellWidth + hSpace);
			int top = getPaddingTop() + vSpace + row * (cellHeight + vSpace);
			child.layout(left, top, left + cellWidth, top + cellHeight);
			index++;
		}
	}

}
