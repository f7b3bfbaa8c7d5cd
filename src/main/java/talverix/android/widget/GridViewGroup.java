package talverix.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * This layout will position its contained views in a grid following a left to right, top to bottom strategy. The number of columns is chosen
 * so that the difference between the vertical and the horizontal spacing of the cells is as small as possible.
 *
 */
public class GridViewGroup extends ViewGroup {
    /**
     * Largest child size found by the last onMeasure. onLayout uses it to choose the grid shape.
     */
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;

    public GridViewGroup(Context context) {
        super(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on every pass so that a child which shrank can lower the maximum.
        maxChildWidth = 0;
        maxChildHeight = 0;

        // The first pass: find out the maximum size
        final int paddedMeasureWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        final int paddedMeasureHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = getChildAt(i);
            // GONE children take no space. They are skipped while measuring and while laying out.
            if (child.getVisibility() != GONE) {
                child.measure(paddedMeasureWidthSpec, paddedMeasureHeightSpec);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }

        // The second pass: resize all cells to have the exact same size
        final int exactMeasureWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
        // The second pass gives every visible child exactly the largest size, so all cells are
        // uniform.
        final int exactMeasureHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < n; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(exactMeasureWidthSpec, exactMeasureHeightSpec);
            }
        }
        // The group's desired size is one cell, adjusted to the parent's constraints by
        // resolveSize.
        setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = r - l;
        final int h = b - t;

        final int count = getChildCount();

        // Find out how many visible views there are
        int visibleCount = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                visibleCount++;
            }
        }
        // With no visible child, numRows would be 0 and the cell height division below would
        // divide by zero.
        if (visibleCount == 0) {
            return;
        }

        // Calculate the number of visible columns and rows
        int bestDiff = Integer.MAX_VALUE;
        int numColumns = 1;
        int numRows;
        int hSpace, vSpace;
        // Tries 1, 2, 3... columns and stops once the gap between vertical and horizontal spacing
        // stops shrinking, or when everything fits in one row.
        while (true) {
            // Ceiling division: 7 views in 3 columns give 6 / 3 + 1 = 3 rows.
            numRows = (visibleCount - 1) / numColumns + 1;
            // The leftover width is split into numColumns + 1 gaps. With w = 500, width 100 and 3
            // columns, (500 - 300) / 4 = 50.
            hSpace = (w - maxChildWidth * numColumns) / (numColumns + 1);
            vSpace = (h - maxChildHeight * numRows) / (numRows + 1);
            int diff = Math.abs(vSpace - hSpace);
            if (numRows * numColumns != visibleCount) {
                diff *= 1;
            }
            if (diff >= bestDiff) {
                // Previously found a better solution
                numColumns--;
                // Decrementing first makes visibleCount / numColumns + 1 equal the ceiling used
                // above for the original count. visibleCount is not read after the loop.
                visibleCount--;
                numRows = visibleCount / numColumns + 1;
                hSpace = (w - maxChildWidth * numColumns) / (numColumns + 1);
                vSpace = (h - maxChildHeight * numRows) / (numRows + 1);
                break;
            }
            if (numRows == 1) {
                break;
            }
            numColumns++;
            bestDiff = diff;
        }

        // We now know the number of visible rows and columns, as well as the horizontal and vertical spacing
        hSpace = Math.max(0, hSpace);
        vSpace = Math.max(0, vSpace);

        int cellWidth = (w - (numColumns + 1) * hSpace) / numColumns;
        int cellHeight = (h - (numRows + 1) * vSpace) / numRows;

        int cellIndex = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Cells are filled row by row, left to right.
            int row = cellIndex / numColumns;
            int col = cellIndex % numColumns;

            final int childLeft = cellWidth * col + (col + 1) * hSpace;
            final int childTop = cellHeight * row + (row + 1) * vSpace;
            // Without spacing, the last column and row stretch to the right and bottom edges
            child.layout(childLeft, childTop,
                    hSpace == 0 && col == numColumns - 1 ? r : childLeft + cellWidth,
                    vSpace == 0 && row == numRows - 1 ? b : childTop + cellHeight);

            cellIndex++;
        }
    }
}
