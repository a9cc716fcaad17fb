package app.segment;

import android.view.View;

/**
 * Measures of the grid along its scroll (main) axis and across it (the cross axis, where a lane's
 * items sit side by side).
 */
abstract class OrientationHelper {
    final SegmentGridLayoutManager layoutManager;

    OrientationHelper(SegmentGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    abstract int getEnd();

    abstract int getStartAfterPadding();

    abstract int getEndAfterPadding();

    abstract int getDecoratedStart(View view);

    abstract int getDecoratedEnd(View view);

    abstract int getDecoratedMeasurement(View view);

    abstract int getDecoratedMeasurementInOther(View view);

    abstract void offsetChildren(int amount);

    /** Cross-axis space for a lane's items. */
    abstract int getViewportSize();

    /** Cross-axis start padding. */
    abstract int getStartPadding();

    final int getTotalSpace() {
        return getEndAfterPadding() - getStartAfterPadding();
    }
}
