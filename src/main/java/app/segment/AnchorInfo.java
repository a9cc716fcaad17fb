package app.segment;

import android.view.View;

/**
 * Where a full grid layout starts: the adapter position and the coordinate of its lane.
 */
final class AnchorInfo {
    final SegmentGridLayoutManager layoutManager;
    int mPosition;
    int mCoordinate;
    boolean mLayoutFromEnd;

    AnchorInfo(SegmentGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        reset();
    }

    void reset() {
        mPosition = -1;
        mCoordinate = Integer.MIN_VALUE;
        mLayoutFromEnd = false;
    }

    /** The lane of the child starts at its edge less its centring margin. */
    void assignFromView(View child) {
        OrientationHelper helper = layoutManager.orientationHelper;
        mPosition = layoutManager.getPosition(child);
        ChildBounds bounds = layoutManager.layoutState.childBounds.get(mPosition);
        int margin = bounds == null ? 0 : bounds.margin;
        mCoordinate = mLayoutFromEnd ? helper.getDecoratedEnd(child) + margin : helper.getDecoratedStart(child) - margin;
    }

    @Override
    public String toString() {
        return "AnchorInfo{position=" + mPosition + ", coordinate=" + mCoordinate + ", fromEnd=" + mLayoutFromEnd + "}";
    }
}
