/*
 * Answers the grid's main-axis queries with vertical coordinates: starts, ends and measurements
 * use tops, bottoms and heights including the item's vertical margins, and offsetting moves
 * children vertically. The viewport size and start padding answer for the cross axis instead,
 * giving the width inside the left and right padding that a row of items shares.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Helper of the vertically scrolling grid (mOrientation 2): y is the main axis and each lane is a
 * row of items side by side.
 */
final class HorizontalHelper extends OrientationHelper {
    HorizontalHelper(SegmentGridLayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    int getEnd() {
        // The full height with padding included, unlike getEndAfterPadding.
        return layoutManager.getHeight();
    }

    @Override
    int getStartAfterPadding() {
        return layoutManager.getPaddingTop();
    }

    @Override
    int getEndAfterPadding() {
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    int getDecoratedStart(View view) {
        // Margins are counted so the start and end cover all the space an item takes along the
        // scroll axis.
        return layoutManager.getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    @Override
    int getDecoratedEnd(View view) {
        return layoutManager.getDecoratedBottom(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    @Override
    int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    @Override
    void offsetChildren(int amount) {
        layoutManager.offsetChildrenVertical(amount);
    }

    @Override
    int getViewportSize() {
        // Horizontal, unlike the main-axis methods: a width of 1080 with 16 px padding on each
        // side gives 1048.
        return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
    }

    @Override
    int getStartPadding() {
        return layoutManager.getPaddingLeft();
    }
}
