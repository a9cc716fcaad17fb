/*
 * Lays out RecyclerView items in lanes. Lanes are rows when scrolling vertically and columns when
 * scrolling horizontally. Items are packed across a lane until the next one no longer fits;
 * alignLaidOutViews then centres each item within the lane and spreads the lane's items over the
 * leftover cross space. onLayoutChildren picks an anchor and runs one forward fill. Scroll
 * requests go through scrollByOffset: updateLayoutState resumes from the first or last child, fill
 * adds items in that direction and recycles children leaving view, then all children are offset.
 * Every aligned item's bounds are cached in layoutState by adapter position, and margin lookups
 * and backward filling read that cache, so an item is placed going backward only after it was laid
 * out going forward. The flags needsAnchorAlign and pendingScrollToTarget make fill lay out past
 * the viewport until a requested offset or position is reached, and only then shift the children.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.solvavo.api.ui.Form;

public final class SegmentGridLayoutManager extends BaseLayoutManager {
    private static final String TAG = "KonyGridLayoutManager";
    /**
     * Recycler and state from the latest full layout pass. scrollByOffset, alignLaidOutViews,
     * canMoveDown, canMoveRight and scrollToPosition read them because they are not handed their
     * own, so onLayoutChildren must have run before any of those is used.
     */
    private RecyclerView.Recycler cachedRecycler;
    private RecyclerView.State cachedState;
    /**
     * Holds the lane cursor (laneStart, laneSize, crossOffset, remainingSpace), the items of the
     * lane being built in laidOut, and childBounds. childBounds caches every aligned item's final
     * bounds by adapter position, and margin lookups and backward filling read from it.
     */
    public LayoutState layoutState;
    // 1 scrolls horizontally, 2 scrolls vertically
    int mOrientation;
    OrientationHelper orientationHelper;
    SegmentRecyclerView hostView;
    private boolean mShouldReverseLayout = false;
    private boolean shouldStackFromEnd = false;
    /**
     * Reset and refilled at the start of each non-empty layout pass to choose the adapter position
     * and coordinate where forward filling begins.
     */
    private AnchorInfo anchorInfo = new AnchorInfo(this);
    /**
     * Set by alignLaidOutViews(1) whenever a forward lane closes. Fill's anchor and target checks
     * act only while it is set and then clear it, so they run once per completed lane.
     */
    private boolean needsRecycle = false;
    /**
     * While set, fill keeps laying out lanes beyond the viewport until content reaches the
     * requested scroll offset plus the viewport, then shifts all children back by that offset.
     */
    private boolean needsAnchorAlign = false;
    /**
     * While set, fill keeps laying out until targetPosition has been placed, then derives the
     * scroll offset that brings that item into view.
     */
    private boolean pendingScrollToTarget = false;
    private int targetPosition = -1;
    private LayoutCallback layoutCallback;
    /**
     * Set by resetScroll so that the very next onItemsMoved or onItemsRemoved call is ignored.
     */
    private boolean skipNextScroll = false;
    private ScrollListener scrollListener;
    private ItemBoundListener itemBoundListener;
    /**
     * Adapter position onLayoutChildren should anchor at, or NO_POSITION; onLayoutCompleted clears
     * it after every pass.
     */
    private int mPendingScrollPosition = -1;
    /**
     * Accumulated scroll offsets in pixels; getScrollOffset returns scrollY when mOrientation is 2
     * and scrollX otherwise.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set by setRange before the first layout completes, so that onLayoutChildren turns the
     * pending specs into scrollX and scrollY.
     */
    private boolean pendingInitialScroll = false;
    private long pendingWidthSpec;
    private long pendingHeightSpec;
    boolean pendingFlag;
    /**
     * Axis code passed to ScrollListener: 0 from scrollHorizontallyBy, 1 from scrollVerticallyBy.
     */
    private int scrollAxis = 1;
    /**
     * Updated by scrollByOffset: false after a scroll that consumed nothing on that axis. Scroll
     * listeners are notified only while the matching flag is true.
     */
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    /**
     * Offsets after the previous notified scroll, so the listener fires when a limit is crossed
     * rather than on every call made beyond it.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;
    /**
     * Pixel limits recomputed from the specs below on each layout pass; a maximum of -1 means no
     * end limit has been set.
     */
    private int minScrollX = 0;
    private int minScrollY = 0;
    private int maxScrollX = -1;
    private int maxScrollY = -1;
    /**
     * Raw specs given to setBounds and setOffsets; a maximum of -1 leaves the matching pixel limit
     * unchanged during layout.
     */
    private long minWidthSpec = 0;
    private long minHeightSpec = 0;
    private long maxWidthSpec = -1;
    private long maxHeightSpec = -1;

    /**
     * A scrollOrientation of 1 becomes mOrientation 2 (vertical scrolling) and any other value
     * becomes 1. The orientation helper is created lazily by ensureLayoutState, not here.
     */
    public SegmentGridLayoutManager(int scrollOrientation, LayoutCallback callback, SegmentRecyclerView hostView) {
        if (scrollOrientation == 1) {
            mOrientation = 2;
        } else {
            mOrientation = 1;
        }

        layoutCallback = callback;
        this.hostView = hostView;
    }

    /**
     * Places items starting at layoutState.mCurrentPosition, stepping by mItemDirection and
     * packing them into lanes, until the available space is used or items run out. Returns the
     * space consumed: available at entry minus what is left. During scrolling it first recycles
     * children the scroll will carry out of view; a full layout sets mScrollingOffset to
     * Integer.MIN_VALUE, which skips that step. Forward placements build new bounds, while
     * backward placements reuse cached ones.
     */
    private int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state) {
        final int start = layoutState.available;
        if (layoutState.mScrollingOffset != Integer.MIN_VALUE) {
            // A negative available means attached content already covers more than the scroll
            // needs, so the recycle limit shrinks by that excess.
            if (layoutState.available < 0) {
                layoutState.mScrollingOffset += layoutState.available;
            }

            // Filling toward the start: children are scanned from the last one. The first whose
            // leading edge, less its lane margin, lies before end minus limit is kept, and every
            // child after it is recycled because the scroll pushes those past the end.
            if (layoutState.mLayoutDirection == -1) {
                final int limit = layoutState.mScrollingOffset;
                final int childCount = getChildCount();
                if (limit >= 0) {
                    final int limitLocation = orientationHelper.getEnd() - limit;
                    for (int i = childCount - 1; i >= 0; i--) {
                        View child = getChildAt(i);
                        int position = getPosition(child);
                        int margin = this.layoutState.childBounds.get(position).margin;
                        if (orientationHelper.getDecoratedStart(child) - margin < limitLocation) {
                            recycleRange(recycler, childCount - 1, i);
                            break;
                        }
                    }
                } else {
                    Log.d(TAG, "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
                }
            } else {
                // Filling toward the end: the first child from the start whose trailing edge plus
                // margin passes the limit is kept, and every child before it is recycled. For
                // example, with a limit of 120, children ending at or before 120 go.
                final int limit = layoutState.mScrollingOffset;
                if (limit >= 0) {
                    final int limitLocation = limit;
                    final int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        int position = getPosition(child);
                        int margin = this.layoutState.childBounds.get(position).margin;
                        if (orientationHelper.getDecoratedEnd(child) + margin > limitLocation) {
                            recycleRange(recycler, 0, i);
                            break;
                        }
                    }
                } else {
                    Log.d(TAG, "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
                }
            }
        }

        // Keeps going while space remains, or while a realignment or target scroll is still
        // pending even though the viewport is full, but never past the adapter's last item.
        while ((layoutState.available > 0 || needsAnchorAlign || pendingScrollToTarget)
                && layoutState.hasMore(state)) {
            // Anchor realignment runs right after a lane closes. If available is used up, this is
            // a second pass and available is refilled with a full viewport. Views lying wholly
            // before the requested offset are thrown away so few stay attached. Example: with
            // scrollY 2000 and padded end 1000, lanes are dropped until laneStart reaches 2000,
            // and the loop stops once laneStart reaches 3000, after children are shifted by -2000.
            if (needsAnchorAlign && this.layoutState.childBounds.size() > 0) {
                if (needsRecycle) {
                    needsRecycle = false;
                    int currentBottom = this.layoutState.laneStart;
                    boolean isSecondPass = false;
                    if (this.layoutState.available <= 0) {
                        isSecondPass = true;
                        this.layoutState.available = orientationHelper.getEndAfterPadding();
                    }
                    if (currentBottom >= getScrollOffset() || !isSecondPass || !layoutState.hasMore(state)) {
                        if (currentBottom >= getScrollOffset() + orientationHelper.getEndAfterPadding()) {
                            needsAnchorAlign = false;
                            orientationHelper.offsetChildren(-getScrollOffset());
                            break;
                        }
                    } else {
                        removeAndRecycleAllViews(recycler);
                    }
                }
            }
            // Target realignment: while the target is still ahead, a second pass discards the
            // attached views. Once the cursor has passed targetPosition, the offset comes from the
            // target's cached bounds. If every item is placed, its far edge plus margin is aligned
            // with the end (right 1200, margin 10, total space 1000 give scrollX 210); otherwise
            // its leading edge goes to the start. needsAnchorAlign then fills and shifts to that
            // offset.
            if (pendingScrollToTarget && this.layoutState.childBounds.size() > 0) {
                if (needsRecycle) {
                    needsRecycle = false;
                    boolean isSecondPass = false;
                    if (this.layoutState.available <= 0) {
                        isSecondPass = true;
                        this.layoutState.available = orientationHelper.getEndAfterPadding();
                    }
                    if (this.layoutState.mCurrentPosition <= targetPosition && isSecondPass) {
                        removeAndRecycleAllViews(recycler);
                    } else if (this.layoutState.mCurrentPosition > targetPosition) {
                        pendingScrollToTarget = false;

                        ChildBounds childBounds = this.layoutState.childBounds.get(targetPosition);
                        if (mOrientation == 1) {
                            if (this.layoutState.mCurrentPosition == state.getItemCount()) {
                                scrollX = childBounds.right + childBounds.margin - orientationHelper.getTotalSpace();
                            } else {
                                scrollX = childBounds.left;
                            }
                        } else {
                            if (this.layoutState.mCurrentPosition == state.getItemCount()) {
                                scrollY = childBounds.bottom + childBounds.margin - orientationHelper.getTotalSpace();
                            } else {
                                scrollY = childBounds.top;
                            }
                        }
                        needsAnchorAlign = true;
                    }
                }
            }

            final ChildBounds childBounds;
            // The position advances before placement; the branches that reject the view step it
            // back so the same item is tried again on the next iteration.
            final View child = recycler.getViewForPosition(layoutState.mCurrentPosition);
            layoutState.mCurrentPosition += layoutState.mItemDirection;

            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Wrap-content widths are replaced on the view's own params with the full width of the
            // layout before measuring.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = getWidth();
            }
            measureChildWithMargins(child, 0, 0);

            // Forward placement: otherSize is the decorated extent across lanes and size the
            // extent along the scroll axis; remainingSpace tracks the cross space still free in
            // the current lane.
            if (layoutState.mLayoutDirection == 1) {
                childBounds = new ChildBounds();

                childBounds.otherSize = orientationHelper.getDecoratedMeasurementInOther(child);
                childBounds.size = orientationHelper.getDecoratedMeasurement(child);

                layoutState.remainingSpace -= childBounds.otherSize;
                // The item overflows the lane, so the lane built so far is aligned and its size
                // charged to available. For example, in a 1000-wide viewport with 300-wide items,
                // remainingSpace goes 700, 400, 100, then -200 on the fourth item, which starts a
                // new lane. If space is exhausted, or a realignment must inspect the finished lane
                // first, the view is returned and the loop re-evaluates.
                if (layoutState.remainingSpace < 0) {
                    if (layoutState.laidOut.size() > 0) {
                        alignLaidOutViews(1);
                        layoutState.available -= layoutState.laneSize;
                    }
                    if (layoutState.available <= 0 || (needsAnchorAlign && needsRecycle) || (pendingScrollToTarget && needsRecycle)) {
                        recycler.recycleView(child);
                        layoutState.mCurrentPosition--;
                        continue;
                    } else {
                        addView(child);
                    }
                } else {
                    addView(child);
                }

                if (layoutState.remainingSpace < 0) {
                    // the item does not fit in the current lane, start a new one
                    layoutState.remainingSpace = orientationHelper.getViewportSize() - childBounds.otherSize;
                    // An item wider than the viewport is clamped to the viewport width and fills
                    // its lane alone.
                    if (layoutState.remainingSpace < 0) {
                        layoutState.remainingSpace = 0;
                        childBounds.otherSize = orientationHelper.getViewportSize();
                    }

                    // The new lane begins after the previous one. laneSize starts at this item's
                    // size and later grows to the largest item in the lane.
                    layoutState.laneStart += layoutState.laneSize;
                    layoutState.laneSize = childBounds.size;

                    // Kept in laidOut so alignLaidOutViews can position it when the lane closes.
                    layoutState.laidOut.put(getPosition(child), childBounds);

                    if (mOrientation == 2) {
                        childBounds.left = orientationHelper.getStartPadding();
                        childBounds.right = childBounds.left + childBounds.otherSize;

                        childBounds.top = layoutState.laneStart;
                        childBounds.bottom = childBounds.top + childBounds.size;
                    } else {
                        childBounds.top = orientationHelper.getStartPadding();
                        childBounds.bottom = childBounds.top + childBounds.otherSize;

                        childBounds.left = layoutState.laneStart;
                        childBounds.right = childBounds.left + childBounds.size;
                    }

                    layoutState.crossOffset = orientationHelper.getStartPadding();
                    layoutState.crossOffset += childBounds.otherSize;

                    // A lane with no room left, or one holding the final item, is aligned at once.
                    if (!layoutState.hasMore(state) || layoutState.remainingSpace == 0) {
                        alignLaidOutViews(1);

                        layoutState.remainingSpace = orientationHelper.getViewportSize();
                        layoutState.available -= layoutState.laneSize;
                        layoutState.laneStart += layoutState.laneSize;
                        layoutState.crossOffset = orientationHelper.getStartPadding();
                        layoutState.laneSize = 0;
                    }
                    continue;
                }

                if (childBounds.size > layoutState.laneSize) {
                    layoutState.laneSize = childBounds.size;
                }

                if (mOrientation == 2) {
                    childBounds.left = layoutState.crossOffset;
                    childBounds.right = childBounds.left + childBounds.otherSize;

                    childBounds.top = layoutState.laneStart;
                    childBounds.bottom = layoutState.laneStart + childBounds.size;
                } else {
                    childBounds.top = layoutState.crossOffset;
                    childBounds.bottom = childBounds.top + childBounds.otherSize;

                    childBounds.left = layoutState.laneStart;
                    childBounds.right = childBounds.left + childBounds.size;
                }
                layoutState.crossOffset += childBounds.otherSize;

                layoutState.laidOut.put(getPosition(child), childBounds);

                // A lane filled exactly, or holding the last item, is closed here. Otherwise it
                // stays open, and the next item that overflows closes it.
                if (layoutState.remainingSpace == 0 || !layoutState.hasMore(state)) {
                    alignLaidOutViews(1);
                    layoutState.available -= layoutState.laneSize;
                    layoutState.remainingSpace = orientationHelper.getViewportSize();
                    layoutState.laneStart += layoutState.laneSize;
                    layoutState.crossOffset = orientationHelper.getStartPadding();
                    layoutState.laneSize = 0;
                }
            } else {
                // Backward placement reuses the bounds cached by alignLaidOutViews(1): bandSize
                // gives the item's lane size, and crossStart how far across that lane was filled.
                childBounds = layoutState.childBounds.get(getPosition(child));

                layoutState.laneSize = childBounds.bandSize;
                // anchorOffset 0 marks the start of a new lane. The cross cursor begins at that
                // lane's filled extent, and items are placed toward the lane's start, each
                // reducing remainingSpace until it reaches 0.
                if (layoutState.anchorOffset == 0) {
                    layoutState.anchorOffset = childBounds.crossStart - orientationHelper.getStartPadding();
                    layoutState.remainingSpace = layoutState.anchorOffset;
                    layoutState.crossOffset = layoutState.anchorOffset;
                }

                layoutState.remainingSpace -= childBounds.otherSize;
                // Overflow going backward means the item belongs to an earlier lane. The current
                // lane is aligned, and if available is exhausted the view is returned and the
                // position stepped forward again.
                if (layoutState.remainingSpace < 0) {
                    alignLaidOutViews(-1);
                    layoutState.available -= layoutState.laneSize;
                    if (layoutState.available <= 0) {
                        recycler.recycleView(child);
                        layoutState.mCurrentPosition++;
                        continue;
                    } else {
                        addView(child, 0);
                    }
                } else {
                    addView(child, 0);
                }

                if (layoutState.remainingSpace < 0) {
                    layoutState.laneStart -= layoutState.laneSize;
                    layoutState.anchorOffset = childBounds.crossStart - orientationHelper.getStartPadding();
                    layoutState.remainingSpace = layoutState.anchorOffset;
                    layoutState.crossOffset = layoutState.anchorOffset;

                    layoutState.remainingSpace -= childBounds.otherSize;
                    if (mOrientation == 2) {
                        childBounds.right = layoutState.crossOffset;
                        childBounds.left = childBounds.right - childBounds.otherSize;
                        layoutState.crossOffset -= childBounds.otherSize;

                        childBounds.top = layoutState.laneStart - layoutState.laneSize;
                        childBounds.bottom = childBounds.top + childBounds.size;
                    } else {
                        childBounds.bottom = layoutState.crossOffset;
                        childBounds.top = childBounds.bottom - childBounds.otherSize;
                        layoutState.crossOffset -= childBounds.otherSize;

                        childBounds.left = layoutState.laneStart - layoutState.laneSize;
                        childBounds.right = childBounds.left + childBounds.size;
                    }

                    layoutState.laidOut.put(getPosition(child), childBounds);
                    continue;
                }

                if (mOrientation == 2) {
                    childBounds.right = layoutState.crossOffset;
                    childBounds.left = childBounds.right - childBounds.otherSize;
                    layoutState.crossOffset -= childBounds.otherSize;

                    childBounds.top = layoutState.laneStart - layoutState.laneSize;
                    childBounds.bottom = childBounds.top + childBounds.size;
                } else {
                    childBounds.bottom = layoutState.crossOffset;
                    childBounds.top = childBounds.bottom - childBounds.otherSize;
                    layoutState.crossOffset -= childBounds.otherSize;

                    childBounds.left = layoutState.laneStart - layoutState.laneSize;
                    childBounds.right = childBounds.left + childBounds.size;
                }

                layoutState.laidOut.put(getPosition(child), childBounds);

                // remainingSpace 0 means the lane's first item has been placed. The lane is
                // aligned, laneStart moves back by its size, and anchorOffset 0 makes the next
                // item reinitialize from its own lane.
                if (layoutState.remainingSpace == 0) {
                    alignLaidOutViews(-1);
                    layoutState.available -= layoutState.laneSize;
                    layoutState.laneStart -= layoutState.laneSize;
                    layoutState.laneSize = 0;
                    layoutState.anchorOffset = 0;
                    continue;
                }
            }
        }

        // Reached with the flag still set only when items ran out, because the loop's break clears
        // it. extra is how far content extends past the padded end; it caps the scroll offset so
        // the last lane ends at the viewport end. For example, laneStart 1500 and end 1000 give
        // extra 500, so a requested scrollY of 800 is cut to 500.
        if (needsAnchorAlign) {
            needsAnchorAlign = false;
            final int extra = this.layoutState.laneStart - orientationHelper.getEndAfterPadding();
            // If the first child's leading edge, less its margin, lies further in than extra,
            // content is first scrolled back by the difference.
            if (!layoutState.hasMore(state) && extra > 0) {
                View child = getChildAt(0);
                int position = getPosition(child);
                ChildBounds childBounds = this.layoutState.childBounds.get(position);

                if (mOrientation == 2) {
                    int topMargin = childBounds.top - childBounds.margin;
                    if (topMargin > extra) {
                        scrollByOffset(-(topMargin - extra), false);
                    }
                } else {
                    int leftMargin = childBounds.left - childBounds.margin;
                    if (leftMargin > extra) {
                        scrollByOffset(-(leftMargin - extra), false);
                    }
                }
            }

            if (extra > 0 && getScrollOffset() > extra) {
                if (mOrientation == 2) {
                    scrollY = extra;
                } else {
                    scrollX = extra;
                }
                orientationHelper.offsetChildren(-getScrollOffset());
            } else {
                orientationHelper.offsetChildren(-getScrollOffset());
            }
        }

        // A target scroll still pending after all items were placed gets its offset derived as
        // inside the loop, then the children are shifted.
        if (pendingScrollToTarget) {
            pendingScrollToTarget = false;

            ChildBounds childBounds = this.layoutState.childBounds.get(targetPosition);
            if (mOrientation == 1) {
                if (this.layoutState.mCurrentPosition == state.getItemCount()) {
                    scrollX = childBounds.right + childBounds.margin - orientationHelper.getTotalSpace();
                } else {
                    scrollX = childBounds.left;
                }
            } else {
                if (this.layoutState.mCurrentPosition == state.getItemCount()) {
                    scrollY = childBounds.bottom + childBounds.margin - orientationHelper.getTotalSpace();
                } else {
                    scrollY = childBounds.top;
                }
            }

            orientationHelper.offsetChildren(-getScrollOffset());
        }

        final int consumed = start - layoutState.available;
        return consumed;
    }

    /**
     * Removes the children between start and stop, excluding stop, always from the higher index
     * down so that lower indices stay valid as views go. With start < stop it removes stop-1 down
     * to start; with start > stop it removes start down to stop+1. Equal indices remove nothing.
     */
    private void recycleRange(RecyclerView.Recycler recycler, int start, int stop) {
        if (start != stop) {
            Log.d(TAG, "Recycling " + Math.abs(start - stop) + " items");

            if (stop > start) {
                for (int i = stop - 1; i >= start; i--) {
                    removeAndRecycleViewAt(i, recycler);
                }
            } else {
                for (int i = start; i > stop; i--) {
                    removeAndRecycleViewAt(i, recycler);
                }
            }
        }
    }

    /**
     * Picks the anchor from attached children: the first one, searching from the end when laying
     * out from the end, that overlaps the padded viewport once lane margins are counted. Outside
     * pre-layout and with predictive animations on, an anchor lying wholly outside the viewport
     * has its coordinate snapped to the padded start or end. Returns false when there are no
     * children or no usable child.
     */
    private boolean findAnchorFromChildren(RecyclerView.Recycler recycler,
                                           RecyclerView.State state, AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return false;
        }
        final View referenceChild;
        if (anchorInfo.mLayoutFromEnd) {
            referenceChild = findVisibleChild(getChildCount() - 1, -1, state.getItemCount());
        } else {
            referenceChild = findVisibleChild(0, getChildCount(), state.getItemCount());
        }
        if (referenceChild != null) {
            anchorInfo.assignFromView(referenceChild);
            if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
                final boolean notVisible =
                        orientationHelper.getDecoratedStart(referenceChild) >= orientationHelper.getEndAfterPadding()
                                || orientationHelper.getDecoratedEnd(referenceChild) < orientationHelper.getStartAfterPadding();
                if (notVisible) {
                    anchorInfo.mCoordinate = anchorInfo.mLayoutFromEnd
                            ? orientationHelper.getEndAfterPadding() : orientationHelper.getStartAfterPadding();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Prepares layoutState to continue from the attached children in the given direction.
     * scrollingOffset is how far existing content reaches beyond that edge, i.e. what can scroll
     * without new items; available is requiredSpace, less that distance when canUseExistingSpace
     * is true. Example: the last child ends at 1100 with margin 10 and padded end 1000, giving
     * 110, so a request of 200 leaves 90 to fill.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace,
                                   boolean canUseExistingSpace) {
        layoutState.mLayoutDirection = layoutDirection;
        int scrollingOffset;
        // Forward: a fresh, empty lane starts right after the last child and its margin.
        if (layoutDirection == 1) {
            final View child = getLastChildView();
            final int position = getPosition(child);
            layoutState.mItemDirection = 1;

            final int topMargin = layoutState.childBounds.get(position).margin;
            scrollingOffset = orientationHelper.getDecoratedEnd(child) + topMargin - orientationHelper.getEndAfterPadding();

            layoutState.remainingSpace = orientationHelper.getViewportSize();
            layoutState.crossOffset = orientationHelper.getStartPadding();
            layoutState.laneStart = orientationHelper.getDecoratedEnd(child) + topMargin;
            layoutState.mCurrentPosition = position + layoutState.mItemDirection;
            layoutState.laneSize = 0;
            layoutState.anchorOffset = 0;
        } else {
            // Backward: the previous position's cached crossStart restores how far its lane was
            // filled. With no cache entry, anchorOffset stays 0 and the first placed item sets it.
            final View child = getChildAt(0);
            final int position = getPosition(child);
            layoutState.mItemDirection = -1;
            layoutState.mCurrentPosition = position + layoutState.mItemDirection;

            final int bottomMargin = layoutState.childBounds.get(position).margin;
            scrollingOffset = -orientationHelper.getDecoratedStart(child) + bottomMargin;
            scrollingOffset += orientationHelper.getStartAfterPadding();

            ChildBounds childBounds = layoutState.childBounds.get(layoutState.mCurrentPosition);
            int anchorOffset = 0;
            if (childBounds != null) {
                anchorOffset = childBounds.crossStart - orientationHelper.getStartPadding();
            }
            layoutState.anchorOffset = anchorOffset;
            layoutState.remainingSpace = layoutState.anchorOffset;
            layoutState.crossOffset = layoutState.anchorOffset;

            layoutState.laneStart = orientationHelper.getDecoratedStart(child) - bottomMargin;
        }
        layoutState.available = requiredSpace;
        if (canUseExistingSpace) {
            layoutState.available -= scrollingOffset;
        }
        // Kept for fill, which uses it as the recycle limit.
        layoutState.mScrollingOffset = scrollingOffset;
    }

    /**
     * Reads the view's tag as an ItemViewHolder and reports the adapter position to the item-bound
     * listener when one is set.
     */
    private void dispatchItemBound(int position, View itemView) {
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
        if (itemBoundListener != null) {
            ItemBoundListener listener = itemBoundListener;
            Form form = holder.widget;
            listener.onItemBound(position);
        }
    }

    /**
     * Closes the lane held in laidOut: each item is centred along the scroll axis within laneSize
     * (margin) and spread across the lane (gap), then laid out and reported to the listener, and
     * laidOut is cleared. Example, with no padding: three 300-wide items end at crossOffset 900,
     * leaving 100, so the gap of 100/2 = 50 shifts them by 0, 50 and 100 and the last ends at
     * 1000. Lane size 200 and item size 160 give margin 20.
     */
    private void alignLaidOutViews(int direction) {
        int gap = 0;
        int size;
        int axis;
        // Forward lanes are spread only when the last attached child is not the adapter's last
        // item, so the final lane stays packed at the start. A lone item is centred: (1000 - 300)
        // / 2 = 350.
        if (direction == 1) {
            axis = orientationHelper.getViewportSize() - layoutState.crossOffset;
            needsRecycle = true;
            int last = layoutState.laidOut.size() - 1;
            View view = getChildAt(getChildCount() - 1);
            if (getPosition(view) != cachedState.getItemCount() - 1) {
                if (last == 0) {
                    ChildBounds bounds = layoutState.laidOut.valueAt(0);
                    gap = (orientationHelper.getViewportSize() - bounds.otherSize) / 2;
                } else if (last > 0 && axis > 0) {
                    gap = axis / last;
                }
            }
            size = layoutState.laidOut.size();
            for (int i = 0; i < size; i++) {
                int index = layoutState.laidOut.keyAt(i);
                view = findViewByPosition(index);

                ChildBounds bounds = layoutState.laidOut.get(index);
                // bandSize and crossStart let a later backward fill rebuild this lane, and the
                // finished bounds go into childBounds for margin lookups.
                bounds.bandSize = layoutState.laneSize;
                bounds.crossStart = layoutState.crossOffset;
                bounds.margin = (layoutState.laneSize - bounds.size) / 2;
                if (size == 1) {
                    bounds.gap = 1 * gap;
                } else {
                    bounds.gap = i * gap;
                }
                // mOrientation 1 scrolls horizontally, so the centring margin moves items along x
                // and the spreading gap along y; orientation 2 is the reverse.
                if (mOrientation == 1) {
                    bounds.left += bounds.margin;
                    bounds.right += bounds.margin;
                    bounds.top += bounds.gap;
                    bounds.bottom += bounds.gap;
                } else {
                    bounds.left += bounds.gap;
                    bounds.right += bounds.gap;
                    bounds.top += bounds.margin;
                    bounds.bottom += bounds.margin;
                }

                layoutDecorated(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
                dispatchItemBound(index, view);
                layoutState.childBounds.put(index, bounds);
            }
        } else {
            // Backward lanes use anchorOffset as the filled extent and skip the last-item check;
            // nothing is written to childBounds here.
            axis = orientationHelper.getViewportSize() - layoutState.anchorOffset;
            int last = layoutState.laidOut.size() - 1;
            if (last == 0) {
                ChildBounds bounds = layoutState.laidOut.valueAt(0);
                gap = (orientationHelper.getViewportSize() - bounds.otherSize) / 2;
            } else if (last > 0 && axis > 0) {
                gap = axis / last;
            }
            size = layoutState.laidOut.size();
            for (int i = 0; i < size; i++) {
                int index = layoutState.laidOut.keyAt(i);
                View view = findViewByPosition(index);

                ChildBounds bounds = layoutState.laidOut.get(index);
                bounds.margin = (layoutState.laneSize - bounds.size) / 2;
                if (size == 1) {
                    bounds.gap = 1 * gap;
                } else {
                    bounds.gap = i * gap;
                }
                if (mOrientation == 1) {
                    bounds.left += bounds.margin;
                    bounds.right += bounds.margin;
                    bounds.top += bounds.gap;
                    bounds.bottom += bounds.gap;
                } else {
                    bounds.left += bounds.gap;
                    bounds.right += bounds.gap;
                    bounds.top += bounds.margin;
                    bounds.bottom += bounds.margin;
                }

                layoutDecorated(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
                dispatchItemBound(index, view);
            }
        }

        layoutState.laidOut.clear();
    }

    /**
     * Creates layoutState and the orientation helper on first use: mOrientation 1 gets
     * VerticalHelper and 2 gets HorizontalHelper. Any other value throws IllegalArgumentException,
     * a value the constructor never produces.
     */
    private void ensureLayoutState() {
        if (layoutState == null) {
            layoutState = new LayoutState();
        }
        if (orientationHelper == null) {
            switch (mOrientation) {
                case 1:
                    orientationHelper = new VerticalHelper(this);
                    break;
                case 2:
                    orientationHelper = new HorizontalHelper(this);
                    break;
                default:
                    throw new IllegalArgumentException("invalid orientation");
            }
        }
    }

    /**
     * Scrolls content by dy along the scroll axis, positive toward the end, filling new items
     * first. consumed is what attached children already covered plus what fill added. The result
     * is dy when that suffices, otherwise consumed with dy's sign. Example: dy 200 with 110
     * covered and applyToViews true leaves 90 to fill; if items run out, only 110 scrolls. With
     * applyToViews false, fill gets the whole 200.
     */
    private int scrollByOffset(final int dy, final boolean applyToViews) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        ensureLayoutState();
        int layoutDirection = -1;
        int absDy = dy;
        if (dy > 0) {
            layoutDirection = 1;
            absDy = dy;
        } else {
            absDy = -dy;
        }

        updateLayoutState(layoutDirection, absDy, applyToViews);
        final int consumed = layoutState.mScrollingOffset + fill(cachedRecycler, layoutState, cachedState);
        // The axis flag records whether this scroll moved anything, and the scroll listeners check
        // it.
        if (consumed <= 0) {
            if (mOrientation == 2) {
                verticalScrollEnabled = false;
            } else {
                horizontalScrollEnabled = false;
            }
        } else {
            if (mOrientation == 2) {
                verticalScrollEnabled = true;
            } else {
                horizontalScrollEnabled = true;
            }
        }
        if (consumed < 0) {
            Log.d(TAG, "Don't have any more elements to scroll");
            return 0;
        }
        final int scrolled = absDy > consumed ? layoutDirection * consumed : dy;
        orientationHelper.offsetChildren(-scrolled);
        return scrolled;
    }

    /**
     * Walks children from start toward end, excluding end. Returns the first live child whose
     * extent, widened by its lane margin, overlaps the padded viewport; failing that, the first
     * live child outside it; failing that, the first removed one. Children whose positions fall
     * outside 0 to itemCount-1 are skipped.
     */
    private View findVisibleChild(int start, int end, int itemCount) {
        ensureLayoutState();
        View partiallyVisible = null;
        View blank = null;
        final int boundsStart = orientationHelper.getStartAfterPadding();
        final int boundsEnd = orientationHelper.getEndAfterPadding();
        final int diff = end > start ? 1 : -1;
        for (int i = start; i != end; i += diff) {
            final View next = getChildAt(i);
            int position = getPosition(next);
            int margin = layoutState.childBounds.get(position).margin;
            if (position >= 0 && position < itemCount) {
                if (((RecyclerView.LayoutParams) next.getLayoutParams()).isItemRemoved()) {
                    if (blank == null) {
                        blank = next;
                    }
                } else {
                    if (orientationHelper.getDecoratedStart(next) - margin < boundsEnd
                            && orientationHelper.getDecoratedEnd(next) + margin >= boundsStart) {
                        return next;
                    } else if (partiallyVisible == null) {
                        partiallyVisible = next;
                    }
                }
            }
        }
        return partiallyVisible != null ? partiallyVisible : blank;
    }

    private int getScrollOffset() {
        if (mOrientation == 2) {
            return scrollY;
        } else {
            return scrollX;
        }
    }

    private View getLastChildView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public final void recycleItemView(View child) {

    }

    /**
     * Stores the listener that scrollHorizontallyBy and scrollVerticallyBy notify when a scroll
     * limit is crossed.
     */
    @Override
    public final void addHeader(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Stores the listener that alignLaidOutViews notifies, through dispatchItemBound, for each
     * item it lays out.
     */
    @Override
    public final void addFooter(ItemBoundListener listener) {
        this.itemBoundListener = listener;
    }

    /**
     * Only the spec for the scroll axis is stored. Once layoutCompleted is set, the offset is
     * applied at once by scrolling the difference (scrollX 300 and a target of 500 scroll by 200),
     * and scrollX moves by what actually scrolled. canScroll makes the next onLayoutChildren
     * return early instead of rebuilding. Before that, the request is deferred to onLayoutChildren
     * with realignment pending.
     */
    @Override
    public final void setRange(long width, long height) {
        if (mOrientation == 1) {
            pendingWidthSpec = width;
        } else {
            pendingHeightSpec = height;
        }

        if (layoutCompleted) {
            int newScrollX = (int) AnimationMath.toPixels(pendingWidthSpec, AnimationMath.DP, hostView.getMeasuredWidth());
            int newScrollY = (int) AnimationMath.toPixels(pendingHeightSpec, AnimationMath.DP, hostView.getMeasuredHeight());
            if (newScrollX < 0) newScrollX = 0;
            if (newScrollY < 0) newScrollY = 0;
            if (mOrientation == 1) {
                int dx = newScrollX > scrollX ? newScrollX - scrollX : -(scrollX - newScrollX);
                canScroll = true;
                scrollX = scrollByOffset(dx, true) + scrollX;
            } else if (mOrientation == 2) {
                int dy = newScrollY > scrollY ? newScrollY - scrollY : -(scrollY - newScrollY);
                canScroll = true;
                scrollY = scrollByOffset(dy, true) + scrollY;
            }
        } else {
            needsAnchorAlign = true;
            pendingInitialScroll = true;
        }
    }

    /**
     * Lower limits, converted to minScrollX and minScrollY on each layout pass.
     */
    @Override
    public final void setBounds(long x, long y) {
        minWidthSpec = x;
        minHeightSpec = y;
    }

    /**
     * Also resets the axis flags, marking horizontal enabled and vertical disabled, but only when
     * mOrientation is 1.
     */
    @Override
    public final boolean canScrollHorizontally() {
        boolean canScroll = false;
        if (mOrientation == 1) {
            canScroll = true;
            horizontalScrollEnabled = true;
            verticalScrollEnabled = false;
        }
        return canScroll;
    }

    /**
     * True only for mOrientation 2, and in that case sets the axis flags the other way round.
     */
    @Override
    public final boolean canScrollVertically() {
        boolean canScroll = false;
        if (mOrientation == 2) {
            canScroll = true;
            verticalScrollEnabled = true;
            horizontalScrollEnabled = false;
        }
        return canScroll;
    }

    /**
     * Upper limits; -1 means scrollHorizontallyBy has no maximum to compare against.
     */
    @Override
    public final void setOffsets(long x, long y) {
        maxWidthSpec = x;
        maxHeightSpec = y;
    }

    @Override
    public final void clearState() {
        resetScroll();
    }

    /**
     * Both dimensions wrap content; fill widens a wrap-content width to the layout's full width
     * before measuring.
     */
    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public final int getOrientation() {
        return mOrientation;
    }

    public final int getTotalSpace() {
        return orientationHelper.getTotalSpace();
    }

    /**
     * Only a change at or before the first attached position matters. The bounds cache is cleared,
     * the next layout anchors at item 0 with realignment to the current scroll offset pending, and
     * targetPosition becomes the first attached position plus count. Later changes are ignored, as
     * is the first call after resetScroll.
     */
    @Override
    public final void onItemsMoved(int start, int count) {
        if (getChildCount() == 0) return;
        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }

        int min = 0;
        View child = getChildAt(0);
        if (child != null) {
            min = getPosition(child);
        }

        if (start > min) return;
        if (layoutState != null) {
            layoutState.childBounds.clear();
        }
        mPendingScrollPosition = 0;

        targetPosition = min + count;
        needsAnchorAlign = true;

        layoutState.mCurrentPosition = start;
    }

    public final int getViewportSize() {
        return orientationHelper.getViewportSize();
    }

    /**
     * True only when item 0 is the first attached child and its left edge, less its lane margin,
     * is at or after 0.
     */
    @Override
    public final boolean canMoveUp() {
        boolean value = false;
        View v = getChildAt(0);
        int position = getPosition(v);
        if (position == 0) {
            ChildBounds childBounds = layoutState.childBounds.get(position);
            int marginLeft = v.getLeft() - childBounds.margin;
            value = marginLeft >= 0;
        }

        return value;
    }

    /**
     * True only when the adapter's last item is attached last and its decorated right edge plus
     * margin is within the padded end.
     */
    @Override
    public final boolean canMoveDown() {
        boolean value = false;
        View v = getLastChildView();
        int position = getPosition(v);
        if (position == cachedState.getItemCount() - 1) {
            ChildBounds childBounds = layoutState.childBounds.get(position);
            int marginRight = getDecoratedRight(v) + childBounds.margin;
            value = marginRight <= orientationHelper.getEndAfterPadding();
        }

        return value;
    }

    /**
     * Same test as canMoveUp but on the top edge of the first attached child.
     */
    @Override
    public final boolean canMoveLeft() {
        boolean value = false;
        View v = getChildAt(0);
        int position = getPosition(v);
        if (position == 0) {
            ChildBounds childBounds = layoutState.childBounds.get(position);
            int marginTop = v.getTop() - childBounds.margin;
            value = marginTop >= 0;
        }

        return value;
    }

    /**
     * Same test as canMoveDown but on the decorated bottom edge of the last attached child.
     */
    @Override
    public final boolean canMoveRight() {
        boolean value = false;
        View v = getLastChildView();
        int position = getPosition(v);
        if (position == cachedState.getItemCount() - 1) {
            ChildBounds childBounds = layoutState.childBounds.get(position);
            int marginBottom = getDecoratedBottom(v) + childBounds.margin;
            value = marginBottom <= orientationHelper.getEndAfterPadding();
        }

        return value;
    }

    /**
     * A set canScroll means setRange or scrollToPosition has already filled for this change, so
     * the pass is skipped and the flag consumed. Otherwise the recycler and state are cached for
     * scrolling calls made outside layout.
     */
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (canScroll) {
            canScroll = false;
            return;
        } else {
            cachedRecycler = recycler;
            cachedState = state;
        }

        ensureLayoutState();
        if (layoutCallback != null) {
            layoutCallback.onPreLayout(this);
            layoutCallback.onAnchorResolved(this);
        }

        // A deferred setRange is resolved against the host's measured size and clamped to 0; when
        // both offsets are 0, no realignment is needed.
        if (pendingInitialScroll) {
            scrollX = (int) AnimationMath.toPixels(pendingWidthSpec, AnimationMath.DP, hostView.getMeasuredWidth());
            scrollY = (int) AnimationMath.toPixels(pendingHeightSpec, AnimationMath.DP, hostView.getMeasuredHeight());
            if (scrollX < 0) scrollX = 0;
            if (scrollY < 0) scrollY = 0;

            if (scrollX == 0 && scrollY == 0) {
                needsAnchorAlign = false;
            }
            pendingInitialScroll = false;
        }

        // Limits are converted on every pass from the host's current measured size.
        minScrollX = (int) AnimationMath.toPixels(minWidthSpec, AnimationMath.DP, hostView.getMeasuredWidth());
        minScrollY = (int) AnimationMath.toPixels(minHeightSpec, AnimationMath.DP, hostView.getMeasuredHeight());
        if (maxWidthSpec != -1) {
            maxScrollX = (int) AnimationMath.toPixels(maxWidthSpec, AnimationMath.DP, hostView.getMeasuredWidth());
        }
        if (maxHeightSpec != -1) {
            maxScrollY = (int) AnimationMath.toPixels(maxHeightSpec, AnimationMath.DP, hostView.getMeasuredHeight());
        }
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
        } else {
            // Anchor choice: a valid pending position wins, at the padded start. Otherwise the
            // first visible attached child is used, and failing that item 0 at the padded start.
            // mLayoutFromEnd is false here, so the child search runs forward.
            anchorInfo.reset();
            anchorInfo.mLayoutFromEnd = false;

            AnchorInfo anchorInfo = this.anchorInfo;
            boolean found = false;
            if (!state.isPreLayout() && mPendingScrollPosition != RecyclerView.NO_POSITION) {
                if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount()) {
                    Log.e(TAG, "ignoring invalid scroll position " + mPendingScrollPosition);
                    mPendingScrollPosition = RecyclerView.NO_POSITION;
                } else {
                    anchorInfo.mPosition = mPendingScrollPosition;
                    anchorInfo.mLayoutFromEnd = false;
                    anchorInfo.mCoordinate = orientationHelper.getStartAfterPadding();
                    found = true;
                }
            }
            if (found) {
                Log.d(TAG, "updated anchor info from pending information");
            } else if (findAnchorFromChildren(recycler, state, anchorInfo)) {
                Log.d(TAG, "updated anchor info from existing children");
            } else {
                Log.d(TAG, "deciding anchor info for fresh state");
                anchorInfo.mCoordinate = anchorInfo.mLayoutFromEnd
                        ? anchorInfo.layoutManager.orientationHelper.getEndAfterPadding()
                        : anchorInfo.layoutManager.orientationHelper.getStartAfterPadding();
                anchorInfo.mPosition = 0;
            }

            Log.d(TAG, "Anchor info:" + this.anchorInfo);
            detachAndScrapAttachedViews(recycler);
            AnchorInfo anchor = this.anchorInfo;
            final int position = anchor.mPosition;
            final int coordinate = anchor.mCoordinate;

            // All children have been scrapped, and one forward fill runs from the anchor
            // coordinate to the padded end. mScrollingOffset at Integer.MIN_VALUE turns off
            // recycling in fill, and clearing needsRecycle makes realignment wait for the first
            // completed lane.
            layoutState.available = orientationHelper.getEndAfterPadding() - coordinate;
            layoutState.mItemDirection = 1;
            layoutState.mCurrentPosition = position;
            layoutState.mLayoutDirection = 1;
            layoutState.laneStart = coordinate;
            layoutState.mScrollingOffset = Integer.MIN_VALUE;
            layoutState.remainingSpace = orientationHelper.getViewportSize();
            layoutState.crossOffset = orientationHelper.getStartPadding();
            layoutState.laneSize = 0;
            layoutState.laidOut.clear();
            needsRecycle = false;
            fill(recycler, layoutState, state);
        }
    }

    /**
     * Pending position and anchor are cleared after every pass, so a request made through them
     * applies to one layout only.
     */
    @Override
    public final void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        anchorInfo.reset();
    }

    /**
     * Clears the scroll offsets, the bounds cache and all views, so the next layout starts again
     * from item 0; skipNextScroll makes the next move or removal notification be ignored. Does
     * nothing when no children are attached.
     */
    @Override
    public final void resetScroll() {
        if (getChildCount() == 0) return;
        skipNextScroll = true;
        mPendingScrollPosition = 0;

        scrollX = 0;
        scrollY = 0;

        mPendingScrollPosition = RecyclerView.NO_POSITION;

        if (layoutState != null) {
            layoutState.mCurrentPosition = 0;
            layoutState.childBounds.clear();
        }

        removeAllViews();
    }

    /**
     * Returns the horizontal scroll offset.
     */
    @Override
    public final int getStartIndex() {
        return scrollX;
    }

    /**
     * Returns the vertical scroll offset.
     */
    @Override
    public final int getEndIndex() {
        return scrollY;
    }

    /**
     * Returns mOrientation: 1 for horizontal scrolling, 2 for vertical.
     */
    @Override
    public final int getVisibleCount() {
        return mOrientation;
    }

    /**
     * Returns the horizontal flag kept by scrollByOffset and canScrollHorizontally.
     */
    @Override
    public final boolean isAtStart() {
        return horizontalScrollEnabled;
    }

    /**
     * Returns the vertical flag kept by scrollByOffset and canScrollVertically.
     */
    @Override
    public final boolean isAtEnd() {
        return verticalScrollEnabled;
    }

    /**
     * Same handling as onItemsMoved: only changes at or before the first attached position clear
     * the cache and schedule a rebuild from item 0.
     */
    @Override
    public final void onItemsRemoved(int start, int count) {
        if (getChildCount() == 0) return;
        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }

        int min = 0;
        View child = getChildAt(0);
        if (child != null) {
            min = getPosition(child);
        }

        if (start > min) return;
        if (layoutState != null) {
            layoutState.childBounds.clear();
        }
        mPendingScrollPosition = 0;

        targetPosition = min + count;
        needsAnchorAlign = true;

        layoutState.mCurrentPosition = start;
    }

    /**
     * Scrolling is refused while the host's drag handler is active. The listener hears
     * onScrollStart when a scroll toward the start crosses to or below minScrollX (min 0, previous
     * 40, dx -50 stopping at 0). It hears onScrollEnd when a scroll toward the end crosses
     * maxScrollX, or, with no maximum, when every item is laid out and the last child's right edge
     * sits exactly at the padded end.
     */
    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (hostView.dragHandler != null && hostView.dragHandler.isActive()) {
            return 0;
        }
        scrollAxis = 0;
        int scrolled = scrollByOffset(dx, true);
        scrollX += scrolled;

        if (scrollListener != null && horizontalScrollEnabled) {
            if (dx < 0 && lastScrollX > minScrollX && minScrollX >= scrollX) {
                scrollListener.onScrollStart(scrollAxis);
            } else if (dx > 0 && maxScrollX != -1 && lastScrollX < maxScrollX && scrollX >= maxScrollX) {
                scrollListener.onScrollEnd(scrollAxis);
            }

            if (maxScrollX == -1 &&
                    layoutState.mCurrentPosition == state.getItemCount()) {
                int itemRight = getDecoratedRight(getChildAt(getChildCount() - 1));
                if (itemRight == orientationHelper.getEndAfterPadding()) {
                    scrollListener.onScrollEnd(scrollAxis);
                }
            }

            lastScrollX = scrollX;
        }

        return scrolled;
    }

    /**
     * Records the target for fill. Before the first layout, or when the target lies before the
     * last attached item or nothing follows it, everything is reset and the next layout fills from
     * item 0 until the target is placed. Otherwise canScroll skips the next layout pass, and
     * filling continues forward from the last child with a full viewport of space.
     */
    @Override
    public final void scrollToPosition(int position) {
        targetPosition = position;
        pendingScrollToTarget = true;
        if (!layoutCompleted) {
            resetScroll();
        } else {
            int last = getPosition(getLastChildView());
            if (targetPosition >= last && layoutState.hasMore(cachedState)) {
                canScroll = true;
                layoutState.mLayoutDirection = 1;
                updateLayoutState(layoutState.mLayoutDirection, orientationHelper.getEndAfterPadding(), false);
                fill(cachedRecycler, layoutState, cachedState);
            } else {
                resetScroll();
            }
        }
    }

    /**
     * Mirrors scrollHorizontallyBy on the vertical axis, reporting axis code 1 and using the last
     * child's bottom edge for the end check.
     */
    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (hostView.dragHandler != null && hostView.dragHandler.isActive()) {
            return 0;
        }
        scrollAxis = 1;
        int scrolled = scrollByOffset(dy, true);
        scrollY += scrolled;
        if (scrollListener != null && verticalScrollEnabled) {
            if (dy < 0 && lastScrollY > minScrollY && minScrollY >= scrollY) {
                scrollListener.onScrollStart(scrollAxis);
            } else if (dy > 0 && lastScrollY < maxScrollY && scrollY >= maxScrollY) {
                scrollListener.onScrollEnd(scrollAxis);
            }

            if (maxScrollY == -1 &&
                    layoutState.mCurrentPosition == state.getItemCount()) {
                int itemBottom = getDecoratedBottom(getChildAt(getChildCount() - 1));
                if (itemBottom == orientationHelper.getEndAfterPadding()) {
                    scrollListener.onScrollEnd(scrollAxis);
                }
            }

            lastScrollY = scrollY;
        }

        return scrolled;
    }
}
