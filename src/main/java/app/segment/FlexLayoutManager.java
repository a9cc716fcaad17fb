/*
 * Positions a RecyclerView's items through the helper that FlexLayoutHelper.createForType(1)
 * returns, and scrolls by moving one pair of offsets and laying everything out again, not by
 * recycling a sliding window. onLayoutChildren first caches each position's layout params and
 * dimension mode by binding its view once. It then runs layoutItems, which takes the content
 * extent from the helper. Scroll calls clamp the offsets against that extent, lay out again and
 * report edge crossings to the ScrollListener. A scroll requested with setRange waits for the
 * first pass and is applied after it.
 */
package app.segment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Lays the items of a RecyclerView out as free-form flex children: each item view is a FlexLayout
 * whose own layout params (its constraints against the list's size) place it. The content scrolls
 * by scrollOrientation: 2 vertical, 3 horizontal, any other value both ways.
 */
public class FlexLayoutManager extends BaseLayoutManager implements FlexContainer {
    /**
     * It is read on every canScroll call, so a change takes effect on the next scroll without a
     * relayout.
     */
    public int scrollOrientation;
    /**
     * Cleared at the end of each layoutItems pass.
     */
    boolean needsRelayout;
    /**
     * Returned by getDimensionMode and by getItemKey for positions with no cached key.
     */
    private final long dimensionMode = AnimationMath.DEFAULT;
    private int scrollX;
    private int scrollY;
    private int contentWidth;
    private int contentHeight;
    /**
     * A value of -1 means no viewport clip, and the effective size is then the full view size.
     */
    private int viewportWidth = -1;
    private int viewportHeight = -1;
    /**
     * AnimationMath.UNSET means no scroll is pending on that axis; otherwise onLayoutChildren
     * converts the value with AnimationMath.DP against the effective size.
     */
    private long pendingX = AnimationMath.UNSET;
    private long pendingY = AnimationMath.UNSET;
    /**
     * Per-position cache of each bound FlexLayout's params and dimension mode; it is cleared on a
     * structure change, on clearState and when items move or are removed.
     */
    private final SparseArray<AnimLayoutParams> itemParams = new SparseArray<>();
    private final SparseArray<Long> itemKeys = new SparseArray<>();
    /**
     * Both are handed to the helper and cleared at the start of every pass, so they hold only the
     * last pass's results.
     */
    private final ArrayList<Integer> banished = new ArrayList<>();
    private final SparseArray<Rect> itemRects = new SparseArray<>();
    private ScrollListener header;
    /**
     * Start bounds come from setBounds and end bounds from setOffsets; an end bound of -1 means
     * the maximum scroll offset of the content.
     */
    private long startBoundX;
    private long startBoundY;
    private long endBoundX = -1;
    private long endBoundY = -1;
    private ItemBoundListener footer;

    public FlexLayoutManager(int scrollOrientation) {
        this.scrollOrientation = scrollOrientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Items start as wrap-content; their real size comes from measureChild with the cached
        // params.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /** Items outside this clip (from the top left corner) are not shown. */
    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every attached view is scrapped first, so each pass starts with no attached views.
        detachAndScrapAttachedViews(recycler);
        // After a structure change a position may hold another item, so the cached params are
        // dropped.
        if (state.didStructureChange()) {
            itemParams.clear();
            itemKeys.clear();
        }
        // Each item's constraints are those of its bound FlexLayout, read once per position.
        for (int pos = 0; pos < state.getItemCount(); pos++) {
            // Only uncached positions are bound: the view is fetched, read and recycled at once,
            // so each position costs one bind until the cache is cleared. The cast requires every
            // item view to be a FlexLayout.
            if (itemParams.get(pos) == null) {
                View view = recycler.getViewForPosition(pos);
                itemParams.put(pos, ((FlexLayout) view).getSelfLayoutParams());
                itemKeys.put(pos, ((FlexLayout) view).getDimensionMode());
                recycler.recycleView(view);
            }
        }
        layoutItems(recycler, state);
        // A pending offset needs the content extent, so it is applied only after the first pass,
        // clamped, and then the items are laid out again at the new offset; an unset axis keeps
        // its offset.
        if (pendingX != AnimationMath.UNSET || pendingY != AnimationMath.UNSET) {
            scrollX = pendingX == AnimationMath.UNSET ? scrollX : (int) AnimationMath.toPixels(pendingX, AnimationMath.DP, getEffectiveWidth());
            scrollY = pendingY == AnimationMath.UNSET ? scrollY : (int) AnimationMath.toPixels(pendingY, AnimationMath.DP, getEffectiveHeight());
            // Both are reset so that later layouts do not jump back to the requested offset.
            pendingX = pendingY = AnimationMath.UNSET;
            clampScroll();
            detachAndScrapAttachedViews(recycler);
            layoutItems(recycler, state);
        }
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        banished.clear();
        itemRects.clear();
        Rect displayFrame = new Rect(0, 0, getEffectiveWidth(), getEffectiveHeight());
        int[] extent = FlexLayoutHelper.createForType(1).layoutAll(this, recycler, state, displayFrame, banished, itemRects);
        // Negative extents are floored at 0.
        contentWidth = Math.max(0, extent[0]);
        contentHeight = Math.max(0, extent[1]);
        needsRelayout = false;
    }

    private void clampScroll() {
        // Example: content 1500 high in a 1000 high viewport allows offsets 0..500, so a requested
        // 700 becomes 500; content shorter than the viewport gives a negative limit and the offset
        // is held at 0.
        scrollX = Math.max(0, Math.min(scrollX, contentWidth - getEffectiveWidth()));
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getEffectiveHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return scrollOrientation != 3;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollOrientation != 2;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The return value is the distance actually moved, which RecyclerView uses to see an edge.
        // Example: scrollY 480 with a limit of 500 and dy 50 ends at 500 and returns 20. Items are
        // laid out again only if the offset changed.
        int old = scrollY;
        scrollY += dy;
        clampScroll();
        if (scrollY != old) {
            detachAndScrapAttachedViews(recycler);
            layoutItems(recycler, state);
        }
        // The edge report runs even when nothing moved; with equal old and new offsets neither
        // condition in reportEdge holds.
        reportEdge(1, old, scrollY, startBoundY, endBoundY, getHeight(), contentHeight - getEffectiveHeight());
        return scrollY - old;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int old = scrollX;
        scrollX += dx;
        clampScroll();
        if (scrollX != old) {
            detachAndScrapAttachedViews(recycler);
            layoutItems(recycler, state);
        }
        reportEdge(0, old, scrollX, startBoundX, endBoundX, getWidth(), contentWidth - getEffectiveWidth());
        return scrollX - old;
    }

    /**
     * Tells the ScrollListener (axis 0 horizontal, 1 vertical) when a scroll crosses the start bound
     * going back, or the end bound (without one, the content's end) going on.
     */
    private void reportEdge(int axis, int old, int now, long startBound, long endBound, int size, int last) {
        if (header == null) {
            return;
        }
        // The start bound is converted against the view size; with an end bound of -1 the maximum
        // offset passed as last is the end.
        int start = (int) AnimationMath.toPixels(startBound, AnimationMath.DP, size);
        int end = endBound == -1 ? last : (int) AnimationMath.toPixels(endBound, AnimationMath.DP, size);
        // Fires only on the call that crosses: with a start of 100, moving from 150 to 90 reports,
        // but a following move from 90 to 50 does not, because old is no longer above start.
        if (now < old && old > start && start >= now) {
            header.onScrollStart(axis);
        } else if (now > old && old < end && now >= end) {
            header.onScrollEnd(axis);
        }
    }

    public boolean canScrollUp() {
        return scrollY > 0;
    }

    public boolean canScrollDown() {
        return scrollY < contentHeight - getEffectiveHeight();
    }

    public boolean canScrollLeft() {
        return scrollX > 0;
    }

    public boolean canScrollRight() {
        return scrollX < contentWidth - getEffectiveWidth();
    }

    final AnimLayoutParams getAnimParams(int pos) {
        return itemParams.get(pos);
    }

    final long getItemKey(int pos) {
        Long key = itemKeys.get(pos);
        // Positions without a cached key fall back to the manager's own dimension mode.
        return key != null ? key : dimensionMode;
    }

    final int getScrollOffsetX() {
        return scrollX;
    }

    final int getScrollOffsetY() {
        return scrollY;
    }

    final boolean isAttached(int pos) {
        return findViewByPosition(pos) != null;
    }

    final void onChildLaidOut(View child) {
        if (footer != null) {
            footer.onItemBound(getPosition(child));
        }
    }

    @Override
    public long getDimensionMode() {
        return dimensionMode;
    }

    @Override
    public int getEffectiveWidth() {
        // A viewport wider than the view is capped at the view's width.
        return viewportWidth >= 0 ? Math.min(viewportWidth, getWidth()) : getWidth();
    }

    @Override
    public int getEffectiveHeight() {
        return viewportHeight >= 0 ? Math.min(viewportHeight, getHeight()) : getHeight();
    }

    @Override
    public int getLayoutWidth() {
        return getWidth();
    }

    @Override
    public int getLayoutHeight() {
        return getHeight();
    }

    @Override
    public int[] measureChild(View child, AnimLayoutParams params) {
        // The bounds' width and height are passed to measure unchanged, as its measure specs.
        child.measure(params.bounds.width, params.bounds.height);
        return new int[]{child.getMeasuredWidth(), child.getMeasuredHeight()};
    }

    @Override
    void recycleItemView(View view) {
    }

    @Override
    void addHeader(ScrollListener header) {
        this.header = header;
    }

    @Override
    void addFooter(ItemBoundListener footer) {
        this.footer = footer;
    }

    /** Scrolls to a content offset (x, y) once the items are laid out. */
    @Override
    void setRange(long x, long y) {
        // Nothing scrolls here; the offsets wait for the next onLayoutChildren, which
        // requestLayout schedules.
        pendingX = x;
        pendingY = y;
        requestLayout();
    }

    @Override
    void setBounds(long x, long y) {
        startBoundX = x;
        startBoundY = y;
    }

    @Override
    void setOffsets(long x, long y) {
        endBoundX = x;
        endBoundY = y;
    }

    @Override
    void clearState() {
        itemParams.clear();
        itemKeys.clear();
        resetScroll();
    }

    @Override
    void onItemsMoved(int fromIndex, int itemCount) {
        // Any move clears the whole cache regardless of its range, so every position is bound
        // again on the next layout; onItemsRemoved does the same.
        itemParams.clear();
        itemKeys.clear();
        requestLayout();
    }

    @Override
    void onItemsRemoved(int index, int itemCount) {
        onItemsMoved(index, itemCount);
    }

    @Override
    boolean canMoveUp() {
        return canScrollUp();
    }

    @Override
    boolean canMoveDown() {
        return canScrollDown();
    }

    @Override
    boolean canMoveLeft() {
        return canScrollLeft();
    }

    @Override
    boolean canMoveRight() {
        return canScrollRight();
    }

    @Override
    int getStartIndex() {
        // Returns the horizontal scroll offset in pixels; getEndIndex returns the vertical one.
        return scrollX;
    }

    @Override
    int getEndIndex() {
        return scrollY;
    }

    @Override
    int getVisibleCount() {
        return 3;
    }

    @Override
    boolean isAtStart() {
        return scrollX == 0 && scrollY == 0;
    }

    @Override
    boolean isAtEnd() {
        // Both axes must be at their limit; content narrower than the viewport makes
        // canScrollRight false at offset 0, so then only the vertical axis decides.
        return !canScrollDown() && !canScrollRight();
    }

    @Override
    void resetScroll() {
        scrollX = 0;
        scrollY = 0;
        requestLayout();
    }
}
