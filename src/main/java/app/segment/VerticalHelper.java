/*
 * Maps the grid's main-axis and cross-axis queries onto the layout manager's horizontal and
 * vertical measures. Margins count as part of each item's extent, so start, end and measurement
 * agree: end minus start equals the measurement.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Helper of the horizontally scrolling grid (mOrientation 1): x is the main axis and each lane is
 * a column of items stacked vertically.
 */
final class VerticalHelper extends OrientationHelper {
    VerticalHelper(SegmentGridLayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    int getEnd() {
        return layoutManager.getWidth();
    }

    @Override
    int getStartAfterPadding() {
        return layoutManager.getPaddingLeft();
    }

    @Override
    int getEndAfterPadding() {
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }

    @Override
    int getDecoratedStart(View view) {
        // Subtracting the left margin puts the item's start at its outer edge: decorated left 10
        // and margin 4 give 6.
        return layoutManager.getDecoratedLeft(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    @Override
    int getDecoratedEnd(View view) {
        // Adds the right margin so the outer extent matches getDecoratedStart.
        return layoutManager.getDecoratedRight(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin;
    }

    @Override
    int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    @Override
    int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    void offsetChildren(int amount) {
        // A main-axis shift moves every child horizontally by the same amount.
        layoutManager.offsetChildrenHorizontal(amount);
    }

    @Override
    int getViewportSize() {
        // Cross-axis space is the height minus the vertical padding: 500 minus 8 and 8 gives 484.
        return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }

    @Override
    int getStartPadding() {
        return layoutManager.getPaddingTop();
    }
}
