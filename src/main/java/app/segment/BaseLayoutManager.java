/*
 * Abstract RecyclerView layout manager base that declares the range, offset, movement and
 * item-change hooks the segment classes call. It also records whether a layout pass has finished.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Becomes true on the first completed layout pass and is never reset by this class.
     */
    boolean layoutCompleted = false;

    abstract void recycleItemView(View view);
    abstract void addHeader(ScrollListener header);
    abstract void addFooter(ItemBoundListener footer);
    abstract void setRange(long startRow, long startCol);
    abstract void setBounds(long leftBound, long rightBound);
    abstract void setOffsets(long startOffset, long endOffset);
    abstract void clearState();
    abstract void onItemsMoved(int fromIndex, int itemCount);
    abstract boolean canMoveUp();
    abstract boolean canMoveDown();
    abstract boolean canMoveLeft();
    abstract boolean canMoveRight();
    abstract int getStartIndex();
    abstract int getEndIndex();
    abstract int getVisibleCount();
    abstract boolean isAtStart();
    abstract boolean isAtEnd();
    abstract void onItemsRemoved(int index, int itemCount);
    abstract void resetScroll();
    public boolean canScroll;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The flag is set before the framework callback runs.
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }
}
