package app.segment;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

/**
 * The grid's fill state: space left to fill, scroll allowance, direction, next position, the open
 * lane (start, depth, cross offset, items) and the bounds recorded per position.
 */
public final class LayoutState {
    int available;
    int mScrollingOffset;
    int mLayoutDirection;
    int mItemDirection;
    int mCurrentPosition;
    int remainingSpace;
    int laneStart;
    int laneSize;
    int crossOffset;
    int anchorOffset;
    final SparseArray<ChildBounds> childBounds = new SparseArray<ChildBounds>();
    final SparseArray<ChildBounds> laidOut = new SparseArray<ChildBounds>();

    boolean hasMore(RecyclerView.State state) {
        return mCurrentPosition >= 0 && mCurrentPosition < state.getItemCount();
    }
}
