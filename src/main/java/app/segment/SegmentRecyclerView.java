/*
 * Extends RecyclerView with three features: views revealed at the edges, a pinned section header,
 * and touch sharing with the parent. setMinItemSize and setItemSpacing grow the start offsets, and
 * setMaxItemSize and setRowSpacing grow the end offsets. Each of these setters snapshots a header
 * or footer view into a bitmap that onDraw paints, then moves the rows; prepareUpdate and
 * finishUpdate move the rows back and clear that state. onMeasure calls updateSticky, which lays
 * out the section header of the first visible row for dispatchDraw to paint over the rows and for
 * dispatchTouchEvent to offer touches to first. setScrollEventListener must run before the four
 * offset setters, and initSections needs a measured view with its headers and footers already set.
 */
package app.segment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ValueList;
import com.solvavo.vm.LuaTable;

public class SegmentRecyclerView extends RecyclerView implements ListController, Stateful, TimedAnimation {
    /**
     * Single-attribute state sets, in the int[] form that Drawable.setState takes.
     */
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    /**
     * View revealed at the end edge. setEndOffset chooses it, or setMaxItemSize and setRowSpacing
     * fall back to topFooter; finishUpdate clears it.
     */
    private View activeBottomView;
    /**
     * View revealed at the start edge. setStartOffset chooses it, or setMinItemSize and
     * setItemSpacing fall back to topHeader; prepareUpdate clears it.
     */
    private View activeTopView;
    /**
     * Pixels revealed vertically at the end, summed over setMaxItemSize calls. getLastIndex
     * returns it and finishUpdate sets it back to zero.
     */
    private int bottomOffset;
    /**
     * Pixels revealed horizontally at the end, summed over setRowSpacing calls. getSelectedIndex
     * returns it.
     */
    private int rightOffset;
    /**
     * Bitmap snapshot of activeBottomView, placed by its bounds and painted in onDraw beneath the
     * rows.
     */
    private Drawable bottomShadow;
    /**
     * Gets every event that reaches onInterceptTouchEvent, before any other handling there;
     * cleanup drops it.
     */
    Binding touchTracker;
    /**
     * Set to true on ACTION_DOWN while a touch callback exists; a CLICK is sent at the end of the
     * gesture only if it has been set back to false by then.
     */
    boolean touchStarted;

    /**
     * Created and registered by setTouchCallback, and unregistered by cleanup.
     */
    private RecyclerView.OnScrollListener scrollStateListener;
    /**
     * Created in the constructor; resetStickyHeader unregisters it.
     */
    RecyclerView.OnScrollListener sectionScrollListener;
    private FlexLayout bottomFooter;
    /**
     * Built by initSections. While it is non-null, onTouchEvent hands it every event and skips its
     * own parent arbitration.
     */
    public SectionDragHandler dragHandler;
    /**
     * Drag state source checked by onTouchEvent: state 1 ends the drag on ACTION_UP, and states 0
     * and 1 send events straight to RecyclerView.
     */
    private DragHandler dragHelper;
    private FlexLayout bottomHeader;
    /**
     * Clip size in pixels, computed in onMeasure from the property table and applied in
     * dispatchDraw.
     */
    private int clipHeight;
    private int clipWidth;
    /**
     * Header position of the pinned header. -1 means no header yet, so the next updateSticky pins
     * one again.
     */
    private int currentSectionIndex;
    private FlexLayout topHeader;
    boolean headerAnimating;
    /**
     * Parsed height from the property table. AnimationMath.UNSET here, or in widthValue, turns off
     * the rectangular clip.
     */
    private long heightValue;
    private LuaTable luaProps;
    /**
     * Position of the previous processed MOVE, used for per-step deltas; startTouchX/Y hold the
     * ACTION_DOWN position for total deltas.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Own copy of the layout params: MATCH_PARENT with 2 px margins. setHeight, setMargins and
     * setWrapHeight mutate it, and it reaches the view through applyLayoutParams or setHeight.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Makes applyLayoutParams a one-shot call.
     */
    private boolean layoutApplied;
    private boolean wrapHeight;
    /**
     * Pixels revealed horizontally at the start, summed over setItemSpacing calls. getCount
     * returns it.
     */
    int leftOffset;
    private Drawable topShadow;
    private FlexLayout topFooter;
    /**
     * Receives touch-down, reset and invalidate notices, and decides whether the top and bottom
     * reveals are enabled.
     */
    private ScrollEventListener overscrollListener;
    /**
     * Four-slot buffer filled by setPaddingValues.
     */
    private int[] paddingValues;
    /**
     * Supplies section headers and their positions to updateSticky; while it is null no header is
     * pinned.
     */
    private ViewProvider sectionAdapter;
    /**
     * Subtracted from the first visible adapter position before updateSticky sees it, and added
     * back when the next row's header is looked up.
     */
    int sectionOffset;
    EventSink touchCallback;
    /**
     * Header view painted last by dispatchDraw and given touches first by dispatchTouchEvent, but
     * never added as a child here.
     */
    private View stickyHeader;
    private boolean stickyVisible;
    /**
     * Pixels revealed vertically at the start, summed over setMinItemSize calls. getFirstIndex
     * returns it.
     */
    int topOffset;
    private float startTouchY;
    private float startTouchX;
    /**
     * System touch slop cut to 30–50 % by screen density in the constructor; every drag decision
     * here compares against it.
     */
    private int touchSlop;
    private long widthValue;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clips to the size computed in onMeasure, but only when the property table gave both a
        // width and a height.
        if (this.luaProps != null && this.widthValue != AnimationMath.UNSET && this.heightValue != AnimationMath.UNSET) {
            canvas.clipRect(new Rect(0, 0, this.clipWidth, this.clipHeight));
        }
        Drawable background = getBackground();
        // A state list is first resolved to its current drawable, so a PathDrawable inside it
        // is still found.
        if (background != null && (background instanceof StateListDrawable)) {
            background = background.getCurrent();
        }
        // A path-shaped background also clips the rows to its outline.
        if (background != null && (background instanceof PathDrawable)) {
            Path path = ((PathDrawable) background).getPath();
            try {
                // If clipPath throws, drawing goes on without the path clip.
                canvas.clipPath(path);
            } catch (Exception e) {
            }
        }
        super.dispatchDraw(canvas);
        if (this.stickyVisible && this.stickyHeader != null) {
            // Drawn after super.dispatchDraw so the pinned header covers the rows under it.
            drawChild(canvas, this.stickyHeader, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        if (this.stickyHeader != null) {
            // Event coordinates are view-relative; adding the scroll offsets puts them in the same
            // space as the header's hit rect.
            int x = ((int) motionEvent.getX()) + getScrollX();
            int y = ((int) motionEvent.getY()) + getScrollY();
            Rect rect = new Rect();
            this.stickyHeader.getHitRect(rect);
            // touches inside the pinned header go to the header first
            if (rect.contains(x, y)) {
                handled = this.stickyHeader.dispatchTouchEvent(motionEvent);
                // A consumed event stops here, so the rows under the header never see it;
                // ACTION_UP also redraws, so the header's pressed look is refreshed.
                if (handled) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return handled;
                }
            }
        }
        handled = super.dispatchTouchEvent(motionEvent);
        if (this.touchCallback != null) {
            // ACTION_DOWN sets touchStarted, so a CLICK goes out at UP or CANCEL only if
            // setTouchStarted(false) was called during the gesture.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchStarted = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (this.touchCallback != null && !this.touchStarted) {
                        this.touchCallback.onEvent(ScrollEvents.CLICK);
                    }
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        super.addItemDecoration(itemDecoration);
    }

    /**
     * Applies layoutParams only the first time. Later changes through setMargins or setWrapHeight
     * need setHeight or a direct setLayoutParams to take effect.
     */
    public final void applyLayoutParams() {
        if (!this.layoutApplied) {
            setLayoutParams(this.layoutParams);
            this.layoutApplied = true;
        }
    }

    /**
     * Clears the pinned header, both reveal states and all header and footer references, and
     * unregisters listeners. Only sectionOffset among the offsets is zeroed; the four reveal
     * offsets keep their values.
     */
    public final void cleanup() {
        this.sectionOffset = 0;
        resetStickyHeader();
        if (this.scrollStateListener != null) {
            removeOnScrollListener(this.scrollStateListener);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        this.activeTopView = null;
        this.activeBottomView = null;
        this.topShadow = null;
        this.bottomShadow = null;
        this.topHeader = null;
        this.bottomHeader = null;
        this.topFooter = null;
        this.bottomFooter = null;
        this.touchTracker = null;
    }

    @Override
    public final void finishUpdate() {
        // For a SegmentGridLayoutManager the rows move by +bottomOffset and +rightOffset, undoing
        // the negative moves from setMaxItemSize and setRowSpacing. This must run before the
        // offsets are zeroed below.
        if (getLayoutManager() instanceof SegmentGridLayoutManager) {
            offsetChildrenVertical(this.bottomOffset);
            offsetChildrenHorizontal(this.rightOffset);
        }
        // The offsets are cleared only when an end view is active. The view is collapsed to an
        // empty frame, its snapshot is dropped and a new layout is requested.
        if (this.activeBottomView != null) {
            this.activeBottomView.layout(0, 0, 0, 0);
            this.rightOffset = 0;
            this.bottomOffset = 0;
            this.activeBottomView = null;
            this.bottomShadow = null;
            requestLayout();
        }
    }

    @Override
    public final int getCount() {
        return this.leftOffset;
    }

    @Override
    public final long getEndTime() {
        return ValueResolver.getLong("SegUIHeight");
    }

    @Override
    public final int getFirstIndex() {
        return this.topOffset;
    }

    @Override
    public final int getLastIndex() {
        return this.bottomOffset;
    }

    @Override
    public final int getSelectedIndex() {
        return this.rightOffset;
    }

    @Override
    public final long getStartTime() {
        return ValueResolver.getLong("SegUIWidth");
    }

    public final void initSections() {
        // The layout manager must be a BaseLayoutManager. Visible count 2 lays the edge views out
        // across the full width, count 1 across the full height, and any other count only creates
        // the drag handler.
        int visibleCount = ((BaseLayoutManager) getLayoutManager()).getVisibleCount();
        this.dragHandler = new SectionDragHandler(this, visibleCount);
        if (visibleCount == 2) {
            // Both headers must be set; otherwise the header anchor is not set up.
            if (!(this.topHeader == null || this.bottomHeader == null)) {
                AnimLayoutParams topHeaderParams = this.topHeader.getSelfLayoutParams();
                // unspecified sizes fall back to 50dp
                if (topHeaderParams.heightValue == AnimationMath.UNSET) {
                    topHeaderParams.heightValue = AnimationMath.parseSize("50dp");
                }
                topHeaderParams.widthValue = AnimationMath.parseSize("100%");
                // The top header's pixel height is worked out against this view's measured height
                // and used for both headers, so initSections must run after measurement.
                int headerHeight = (int) AnimationMath.toPixels(topHeaderParams.heightValue, AnimationMath.PX, getMeasuredHeight());
                this.topHeader.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
                AnimLayoutParams bottomHeaderParams = this.bottomHeader.getSelfLayoutParams();
                if (bottomHeaderParams.heightValue == AnimationMath.UNSET) {
                    bottomHeaderParams.heightValue = AnimationMath.parseSize("50dp");
                }
                bottomHeaderParams.widthValue = AnimationMath.parseSize("100%");
                this.bottomHeader.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
                // Only the top header's measured size goes to the drag handler; the footer branch
                // below likewise uses topFooter's size.
                this.dragHandler.topWidth = this.topHeader.getMeasuredWidth();
                this.dragHandler.topHeight = this.topHeader.getMeasuredHeight();
                this.dragHandler.setAnchorStart(0);
            }
            boolean hasTopFooter = this.topFooter != null;
            boolean hasBottomFooter = this.bottomFooter != null;
            // Both footers are required, the same as for the headers.
            if (hasTopFooter & hasBottomFooter) {
                AnimLayoutParams topFooterParams = this.topFooter.getSelfLayoutParams();
                if (topFooterParams.heightValue == AnimationMath.UNSET) {
                    topFooterParams.heightValue = AnimationMath.parseSize("50dp");
                }
                topFooterParams.widthValue = AnimationMath.parseSize("100%");
                int footerHeight = (int) AnimationMath.toPixels(topFooterParams.heightValue, AnimationMath.PX, getMeasuredHeight());
                this.topFooter.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(footerHeight, View.MeasureSpec.EXACTLY));
                AnimLayoutParams bottomFooterParams = this.bottomFooter.getSelfLayoutParams();
                if (bottomFooterParams.heightValue == AnimationMath.UNSET) {
                    bottomFooterParams.heightValue = AnimationMath.parseSize("50dp");
                }
                bottomFooterParams.widthValue = AnimationMath.parseSize("100%");
                this.bottomFooter.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(footerHeight, View.MeasureSpec.EXACTLY));
                this.dragHandler.bottomWidth = this.topFooter.getMeasuredWidth();
                this.dragHandler.bottomHeight = this.topFooter.getMeasuredHeight();
                this.dragHandler.setAnchorEnd(4);
            }
        } else if (visibleCount == 1) {
            if (!(this.topHeader == null || this.bottomHeader == null)) {
                AnimLayoutParams topHeaderParams = this.topHeader.getSelfLayoutParams();
                // In this branch width and height swap roles: a missing width falls back to 50dp
                // and the height fills 100 %.
                if (topHeaderParams.widthValue == AnimationMath.UNSET) {
                    topHeaderParams.widthValue = AnimationMath.parseSize("50dp");
                }
                topHeaderParams.heightValue = AnimationMath.parseSize("100%");
                int headerWidth = (int) AnimationMath.toPixels(topHeaderParams.widthValue, AnimationMath.PX, getMeasuredWidth());
                this.topHeader.measure(View.MeasureSpec.makeMeasureSpec(headerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                AnimLayoutParams bottomHeaderParams = this.bottomHeader.getSelfLayoutParams();
                if (bottomHeaderParams.widthValue == AnimationMath.UNSET) {
                    bottomHeaderParams.widthValue = AnimationMath.parseSize("50dp");
                }
                bottomHeaderParams.heightValue = AnimationMath.parseSize("100%");
                this.bottomHeader.measure(View.MeasureSpec.makeMeasureSpec(headerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                this.dragHandler.topWidth = this.topHeader.getMeasuredWidth();
                this.dragHandler.topHeight = this.topHeader.getMeasuredHeight();
                this.dragHandler.setAnchorStart(0);
            }
            if (this.topFooter != null && this.bottomFooter != null) {
                AnimLayoutParams topFooterParams = this.topFooter.getSelfLayoutParams();
                if (topFooterParams.widthValue == AnimationMath.UNSET) {
                    topFooterParams.widthValue = AnimationMath.parseSize("50dp");
                }
                topFooterParams.heightValue = AnimationMath.parseSize("100%");
                int footerWidth = (int) AnimationMath.toPixels(topFooterParams.widthValue, AnimationMath.PX, getMeasuredWidth());
                this.topFooter.measure(View.MeasureSpec.makeMeasureSpec(footerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                AnimLayoutParams bottomFooterParams = this.bottomFooter.getSelfLayoutParams();
                if (bottomFooterParams.widthValue == AnimationMath.UNSET) {
                    bottomFooterParams.widthValue = AnimationMath.parseSize("50dp");
                }
                bottomFooterParams.heightValue = AnimationMath.parseSize("100%");
                this.bottomFooter.measure(View.MeasureSpec.makeMeasureSpec(footerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                this.dragHandler.bottomWidth = this.topFooter.getMeasuredWidth();
                this.dragHandler.bottomHeight = this.topFooter.getMeasuredHeight();
                this.dragHandler.setAnchorEnd(4);
            }
        }
    }

    /**
     * Each of these four checks returns a direction query of the layout manager, which must be a
     * BaseLayoutManager or the cast throws.
     */
    @Override
    public final boolean isLayoutAnimating() {
        return ((BaseLayoutManager) getLayoutManager()).canMoveUp();
    }

    @Override
    public final boolean isScrollEnabled() {
        return ((BaseLayoutManager) getLayoutManager()).canMoveDown();
    }

    @Override
    public final boolean isLoaded() {
        return ((BaseLayoutManager) getLayoutManager()).canMoveLeft();
    }

    @Override
    public final boolean isEmpty() {
        return ((BaseLayoutManager) getLayoutManager()).canMoveRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The adapter must be a SkinnedListAdapter. Its animations, the recycled view pool and the
        // layout manager state are cleared, so rows are rebuilt for the new configuration.
        if (getAdapter() != null) {
            SkinnedListAdapter skinnedListAdapter = (SkinnedListAdapter) getAdapter();
            if (skinnedListAdapter != null) {
                skinnedListAdapter.cleanAnimations();
                getRecycledViewPool().clear();
                ((BaseLayoutManager) getLayoutManager()).clearState();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.topShadow != null) {
            this.topShadow.draw(canvas);
        }
        if (this.bottomShadow != null) {
            this.bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The tracker and the drag handler see every event, including those that return early
        // below.
        if (this.touchTracker != null) {
            this.touchTracker.trackTouch(motionEvent);
        }
        float y = motionEvent.getY();
        float x = motionEvent.getX();
        if (this.dragHandler != null) {
            this.dragHandler.interceptTouchEvent(motionEvent);
        }
        if (this.overscrollListener != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.overscrollListener.onTouchDown();
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = y;
                this.startTouchY = y;
                this.lastTouchX = x;
                this.startTouchX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Totals are measured from ACTION_DOWN, steps from the previous MOVE.
                int totalDy = (int) Math.abs(y - this.startTouchY);
                int totalDx = (int) Math.abs(x - this.startTouchX);
                int stepDy = (int) Math.abs(y - this.lastTouchY);
                int stepDx = (int) Math.abs(x - this.lastTouchX);
                int visibleCount = ((BaseLayoutManager) getLayoutManager()).getVisibleCount();
                boolean isAtStart = ((BaseLayoutManager) getLayoutManager()).isAtStart();
                boolean isAtEnd = ((BaseLayoutManager) getLayoutManager()).isAtEnd();
                if (visibleCount == 2) {
                    // Horizontal drag in a count-2 layout: start (100,100), previous (120,106),
                    // now (130,108) gives totals 30/8 and steps 10/2. With a slop of 8, the parent
                    // gets the gesture back.
                    if (totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    // Once vertical travel passes the slop at the end edge, the gesture is taken,
                    // and RecyclerView's onTouchEvent handles the rest.
                    if (totalDy > this.touchSlop && isAtEnd) {
                        return true;
                    }
                } else if (visibleCount == 1) {
                    if (totalDy > totalDx && stepDy > stepDx && totalDy > this.touchSlop) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    if (totalDx > this.touchSlop && isAtStart) {
                        return true;
                    }
                } else if (visibleCount == 3) {
                    // A visible count of 3 needs a FlexLayoutManager. Orientation 2 gives
                    // horizontal drags to the parent, orientation 3 vertical ones.
                    int scrollOrientation = ((FlexLayoutManager) getLayoutManager()).scrollOrientation;
                    if (totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop && scrollOrientation == 2) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    if (totalDy > totalDx && stepDy > stepDx && totalDy > this.touchSlop && scrollOrientation == 3) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                // Runs only when no early return happened, so the next step delta is measured from
                // the last MOVE that was processed.
                this.lastTouchY = y;
                this.lastTouchX = x;
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean isReady() {
        return this.wrapHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = 0;
        // Size strings from the property table are parsed on every measure pass, so changes to the
        // table take effect on the next pass.
        if (this.luaProps != null && this.luaProps != null) {
            this.widthValue = AnimationMath.parseSize(this.luaProps.getTable("width"));
            this.heightValue = AnimationMath.parseSize(this.luaProps.getTable("height"));
            if (this.widthValue != AnimationMath.UNSET && this.heightValue != AnimationMath.UNSET) {
                // Percent-style sizes resolve against the parent's measured size, so the parent
                // must be measured before this view.
                this.clipWidth = (int) AnimationMath.toPixels(this.widthValue, AnimationMath.DEFAULT, ((View) getParent()).getMeasuredWidth());
                this.clipHeight = (int) AnimationMath.toPixels(this.heightValue, AnimationMath.DEFAULT, ((View) getParent()).getMeasuredHeight());
                ((FlexLayoutManager) getLayoutManager()).setViewportSize(this.clipWidth, this.clipHeight);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Under a FlexLayout the RecyclerView measurement stands. Elsewhere, a dimension whose
        // mode is not UNSPECIFIED takes the spec size.
        if (!(getParent() instanceof FlexLayout) && getLayoutManager() != null) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int measuredHeight;
            // For an UNSPECIFIED dimension the first child's size is used, or 0 with no children.
            // Width EXACTLY 720 with height UNSPECIFIED and a 720×96 first child gives 720×96.
            if (getChildCount() > 0 && (widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED)) {
                View childAt = getChildAt(0);
                childWidth = childAt.getMeasuredWidth();
                measuredHeight = childAt.getMeasuredHeight();
            } else {
                measuredHeight = 0;
            }
            setMeasuredDimension(widthMode != View.MeasureSpec.UNSPECIFIED ? widthSize : childWidth, heightMode != View.MeasureSpec.UNSPECIFIED ? heightSize : measuredHeight);
        }
        // Forcing -1 makes updateSticky re-pin and re-measure the header after every measure pass.
        this.currentSectionIndex = -1;
        if (this.sectionAdapter != null) {
            // Needs a LinearLayoutManager. sectionOffset turns the adapter position into the row
            // index that updateSticky expects.
            updateSticky(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() - this.sectionOffset);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The listener is told of touch-down here as well as in onInterceptTouchEvent, because a
        // DOWN can reach this method without passing through interception.
        if (this.overscrollListener != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.overscrollListener.onTouchDown();
        }
        // An ACTION_UP during drag state 1 ends the drag with fixed arguments before any other
        // handling.
        if (this.dragHelper != null && this.dragHelper.getDragState() == 1 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.dragHelper.onDragEnd(2, -1, -1);
        }
        if (this.dragHandler != null) {
            this.dragHandler.onTouchEvent(motionEvent);
        } else if (getAdapter() != null && getChildCount() > 0) {
            // While a drag is idle or active, RecyclerView scrolls normally without any parent
            // arbitration.
            if (this.dragHelper != null && (this.dragHelper.getDragState() == 0 || this.dragHelper.getDragState() == 1)) {
                return super.onTouchEvent(motionEvent);
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                float y = motionEvent.getY();
                float x = motionEvent.getX();
                int totalDy = (int) Math.abs(y - this.startTouchY);
                int totalDx = (int) Math.abs(x - this.startTouchX);
                int stepDy = (int) Math.abs(motionEvent.getY() - this.lastTouchY);
                int stepDx = (int) Math.abs(motionEvent.getX() - this.lastTouchX);
                // With no rows or no data the parent gets the gesture back and this MOVE is not
                // processed.
                if (getChildCount() == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                int visibleCount = ((BaseLayoutManager) getLayoutManager()).getVisibleCount();
                if (visibleCount == 2) {
                    boolean isAtEnd = ((BaseLayoutManager) getLayoutManager()).isAtEnd();
                    // Precedence reads as (horizontal and past slop) or not at the end: away from
                    // the end edge, every MOVE is handed to the parent and RecyclerView does not
                    // process it.
                    if (totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop || !isAtEnd) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (visibleCount == 1) {
                    boolean isAtStart = ((BaseLayoutManager) getLayoutManager()).isAtStart();
                    // The mirror of the count-2 case: a vertical drag past the slop, or any MOVE
                    // away from the start edge, goes to the parent.
                    if (totalDy > totalDx && stepDy > stepDx && totalDy > this.touchSlop || !isAtStart) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (visibleCount == 3) {
                    int scrollOrientation = ((FlexLayoutManager) getLayoutManager()).scrollOrientation;
                    if (scrollOrientation == 2) {
                        // dy > 0 means the finger moved down since the last MOVE. Here a
                        // horizontal-dominant drag, or a vertical move the layout can still
                        // scroll, returns the gesture to the parent.
                        int dy = (int) (y - this.lastTouchY);
                        if (totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop || dy > 0 && ((FlexLayoutManager) getLayoutManager()).canScrollDown()
                                || dy < 0 && ((FlexLayoutManager) getLayoutManager()).canScrollUp()) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (scrollOrientation == 3) {
                        int dx = (int) (x - this.lastTouchX);
                        if (totalDy > totalDx && stepDy > stepDx && totalDy > this.touchSlop || dx > 0 && ((FlexLayoutManager) getLayoutManager()).canScrollRight()
                                || dx < 0 && ((FlexLayoutManager) getLayoutManager()).canScrollLeft()) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        // In any other orientation, the parent gets the gesture only when the
                        // dominant axis passes the slop and the layout can still scroll that way.
                        int dx = (int) (x - this.lastTouchX);
                        if (totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop && (dx > 0 && ((FlexLayoutManager) getLayoutManager()).canScrollRight()
                                || dx < 0 && ((FlexLayoutManager) getLayoutManager()).canScrollLeft())) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        int dy = (int) (y - this.lastTouchY);
                        if (totalDy > totalDx && stepDy > stepDx && totalDy > this.touchSlop && (dy > 0 && ((FlexLayoutManager) getLayoutManager()).canScrollDown()
                                || dy < 0 && ((FlexLayoutManager) getLayoutManager()).canScrollUp())) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                // Stored only after a MOVE that is kept, the same as in onInterceptTouchEvent.
                this.lastTouchX = motionEvent.getX();
                this.lastTouchY = motionEvent.getY();
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public final void prepareUpdate() {
        // The start-side counterpart of finishUpdate: for a SegmentGridLayoutManager the rows move
        // by -topOffset and -leftOffset, undoing the positive moves from setMinItemSize and
        // setItemSpacing.
        if (getLayoutManager() instanceof SegmentGridLayoutManager) {
            offsetChildrenVertical(-this.topOffset);
            offsetChildrenHorizontal(-this.leftOffset);
        }
        if (this.activeTopView != null) {
            this.activeTopView.layout(0, 0, 0, 0);
            this.leftOffset = 0;
            this.topOffset = 0;
            this.activeTopView = null;
            this.topShadow = null;
            requestLayout();
        }
    }

    @Override
    public final void reset() {
        // Forwarded only when a listener is set; invalidateLayout below does the same.
        if (this.overscrollListener != null) {
            this.overscrollListener.onResetLayout();
        }
    }

    @Override
    public final void invalidateLayout() {
        if (this.overscrollListener != null) {
            this.overscrollListener.onInvalidate();
        }
    }

    public final void setBackgroundImage(ValueList skin) {
        // A null skin removes the background, which also turns off the path clip in dispatchDraw.
        if (skin != null) {
            setBackgroundDrawable(skin.getBackgroundDrawable());
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * topFooter is the default end view. initSections measures the footers only when both are set.
     */
    public final void setBottomFooters(FlexLayout topFooter, FlexLayout bottomFooter) {
        this.topFooter = topFooter;
        this.bottomFooter = bottomFooter;
    }

    public final void setDragHelper(DragHandler dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public final void setEndOffset(int target) {
        // 5 and 6 pick which footer the end setters reveal, and 7 resets the drag handler's end
        // anchor; 7 needs initSections to have run first. Other values are ignored.
        switch (target) {
            case 5:
                this.activeBottomView = this.topFooter;
                return;
            case 6:
                this.activeBottomView = this.bottomFooter;
                return;
            case 7:
                this.dragHandler.setAnchorEnd(4);
                return;
            default:
                return;
        }
    }

    public final void setHeight(int height) {
        this.layoutParams.height = height;
        setLayoutParams(this.layoutParams);
        // Applies the height at once, then posts a LayoutRequester that runs after the current
        // frame's work.
        post(new LayoutRequester(this));
    }

    public final void setLuaProps(LuaTable luaTable) {
        this.luaProps = luaTable;
    }

    public final void setMargins(int[] margins) {
        // Needs at least four entries in the order left, top, right, bottom. They take effect only
        // once the params are set again.
        this.layoutParams.leftMargin = margins[0];
        this.layoutParams.topMargin = margins[1];
        this.layoutParams.rightMargin = margins[2];
        this.layoutParams.bottomMargin = margins[3];
    }

    public final void setWrapHeight(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
        // false leaves the current height in place. isReady reports this flag.
        if (wrapHeight) {
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Reveals the end view by delta more pixels, vertically. overscrollListener must be set first,
     * since it is used without a null check. Each call takes a fresh drawing-cache snapshot of the
     * view.
     */
    @Override
    public final void setMaxItemSize(int delta) {
        if (this.overscrollListener.isBottomEnabled() && delta != 0) {
            if (this.activeBottomView == null) {
                this.activeBottomView = this.topFooter;
            }
            // delta may be negative to hide part of the view again; the sum is not clamped.
            this.bottomOffset += delta;
            this.activeBottomView.layout(0, 0, this.activeBottomView.getMeasuredWidth(), this.activeBottomView.getMeasuredHeight());
            this.activeBottomView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = this.activeBottomView.getDrawingCache(true);
            this.bottomShadow = new BitmapDrawable(KonyMain.getAppContext().getResources(), drawingCache);
            int measuredHeight = this.activeBottomView.getMeasuredHeight();
            int measuredWidth = this.activeBottomView.getMeasuredWidth();
            // With this view 1000 px tall and an 80 px footer, bottomOffset 30 gives bounds
            // 970..1050, showing the footer's top 30 px. From 80 upward the bounds stay at
            // 920..1000, fully shown.
            if (this.bottomOffset <= measuredHeight) {
                this.bottomShadow.setBounds(0, getMeasuredHeight() - this.bottomOffset, measuredWidth, measuredHeight + (getMeasuredHeight() - this.bottomOffset));
            } else {
                this.bottomShadow.setBounds(0, getMeasuredHeight() - measuredHeight, measuredWidth, getMeasuredHeight());
            }
            if (getLayoutManager() instanceof FlexLayoutManager) {
                requestLayout();
            } else {
                // Rows move up by delta. finishUpdate undoes the summed move only for a
                // SegmentGridLayoutManager.
                offsetChildrenVertical(-delta);
            }
        }
    }

    @Override
    public final void setMinItemSize(int delta) {
        // The vertical start-side counterpart of setMaxItemSize: it also needs overscrollListener,
        // takes a new snapshot each call and sums into topOffset.
        if (this.overscrollListener.isTopEnabled() && delta != 0) {
            if (this.activeTopView == null) {
                this.activeTopView = this.topHeader;
            }
            this.topOffset += delta;
            this.activeTopView.layout(0, 0, this.activeTopView.getMeasuredWidth(), this.activeTopView.getMeasuredHeight());
            this.activeTopView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = this.activeTopView.getDrawingCache(true);
            this.topShadow = new BitmapDrawable(KonyMain.getAppContext().getResources(), drawingCache);
            int measuredHeight = this.activeTopView.getMeasuredHeight();
            int measuredWidth = this.activeTopView.getMeasuredWidth();
            // For an 80 px header, topOffset 30 gives bounds -50..30, so only its bottom 30 px
            // show. From 80 upward it is pinned at 0..80.
            if (this.topOffset <= measuredHeight) {
                this.topShadow.setBounds(0, this.topOffset - measuredHeight, measuredWidth, this.topOffset);
            } else {
                this.topShadow.setBounds(0, 0, measuredWidth, measuredHeight);
            }
            // As at the end, the rows are shifted directly (the flex manager re-lays out), and
            // prepareUpdate shifts them back.
            if (getLayoutManager() instanceof FlexLayoutManager) {
                requestLayout();
            } else {
                offsetChildrenVertical(delta);
            }
        }
    }

    public final void setPaddingValues(int[] values) {
        // Entries beyond the fourth overflow the four-slot array; shorter input leaves the
        // remaining slots unchanged.
        for (int i = 0; i < values.length; i++) {
            this.paddingValues[i] = values[i];
        }
    }

    public final void setScrollEventListener(ScrollEventListener scrollEventListener) {
        this.overscrollListener = scrollEventListener;
        // Each call registers another PreDrawListener on the view tree observer.
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    @Override
    public final void setItemSpacing(int delta) {
        if (this.overscrollListener.isTopEnabled() && delta != 0) {
            if (this.activeTopView == null) {
                this.activeTopView = this.topHeader;
            }
            this.leftOffset += delta;
            this.activeTopView.layout(0, 0, this.activeTopView.getMeasuredWidth(), this.activeTopView.getMeasuredHeight());
            this.activeTopView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = this.activeTopView.getDrawingCache(true);
            this.topShadow = new BitmapDrawable(KonyMain.getAppContext().getResources(), drawingCache);
            int measuredHeight = this.activeTopView.getMeasuredHeight();
            int measuredWidth = this.activeTopView.getMeasuredWidth();
            // A 120 px wide header with leftOffset 40 gets bounds -80..40, so its right 40 px show
            // at the left edge.
            if (this.leftOffset <= measuredWidth) {
                this.topShadow.setBounds(this.leftOffset - measuredWidth, 0, this.leftOffset, measuredHeight);
            } else {
                this.topShadow.setBounds(0, 0, measuredWidth, measuredHeight);
            }
            if (getLayoutManager() instanceof FlexLayoutManager) {
                requestLayout();
            } else {
                offsetChildrenHorizontal(delta);
            }
        }
    }

    @Override
    public final void setRowSpacing(int delta) {
        if (this.overscrollListener.isBottomEnabled() && delta != 0) {
            if (this.activeBottomView == null) {
                this.activeBottomView = this.topFooter;
            }
            this.rightOffset += delta;
            this.activeBottomView.layout(0, 0, this.activeBottomView.getMeasuredWidth(), this.activeBottomView.getMeasuredHeight());
            this.activeBottomView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = this.activeBottomView.getDrawingCache(true);
            this.bottomShadow = new BitmapDrawable(KonyMain.getAppContext().getResources(), drawingCache);
            int measuredHeight = this.activeBottomView.getMeasuredHeight();
            int measuredWidth = this.activeBottomView.getMeasuredWidth();
            // With this view 720 px wide and a 120 px footer, rightOffset 50 gives bounds
            // 670..790; from 120 upward it is pinned at 600..720.
            if (this.rightOffset <= measuredWidth) {
                this.bottomShadow.setBounds(getMeasuredWidth() - this.rightOffset, 0, measuredWidth + (getMeasuredWidth() - this.rightOffset), measuredHeight);
            } else {
                this.bottomShadow.setBounds(getMeasuredWidth() - measuredWidth, 0, getMeasuredWidth(), measuredHeight);
            }
            if (getLayoutManager() instanceof FlexLayoutManager) {
                requestLayout();
            } else {
                offsetChildrenHorizontal(-delta);
            }
        }
    }

    @Override
    public final void setStartOffset(int target) {
        // 1 and 2 pick which header the start setters reveal, and 3 resets the drag handler's
        // start anchor and needs initSections first. Other values are ignored.
        switch (target) {
            case 1:
                this.activeTopView = this.topHeader;
                return;
            case 2:
                this.activeTopView = this.bottomHeader;
                return;
            case 3:
                this.dragHandler.setAnchorStart(0);
                return;
            default:
                return;
        }
    }

    /**
     * topHeader is the default start view. initSections measures the headers only when both are
     * set.
     */
    public final void setTopHeaders(FlexLayout topHeader, FlexLayout bottomHeader) {
        this.topHeader = topHeader;
        this.bottomHeader = bottomHeader;
    }

    public final void updateSticky(int firstRow) {
        int stickyState;
        int headerHeight;
        int headerTop;
        // A negative row, such as the -1 from an empty list, hides the pinned header.
        if (firstRow < 0 || this.sectionAdapter == null) {
            this.stickyVisible = false;
            return;
        }
        int nextRow = firstRow + 1;
        int childCount = getChildCount();
        // nextRow goes negative only if firstRow + 1 overflows.
        if (nextRow < 0 || childCount == 0) {
            stickyState = 0;
        } else {
            int nextHeaderPosition = this.sectionAdapter.getChildPosition(nextRow + this.sectionOffset);
            // 0: no header, 1: header pinned at top, 2: next header pushes the pinned one
            stickyState = nextHeaderPosition == -1 ? 0 : (nextHeaderPosition == -1 || nextRow != nextHeaderPosition) ? 1 : 2;
        }
        switch (stickyState) {
            case 0:
                this.stickyVisible = false;
                return;
            case 1:
                if (this.sectionAdapter != null) {
                    int headerPosition = this.sectionAdapter.getChildPosition(firstRow);
                    // A new section pins its header view afresh. In the same section, a header
                    // left pushed up by state 2 is put back at top 0.
                    if (this.currentSectionIndex != headerPosition) {
                        View header = this.sectionAdapter.getChildAt(firstRow);
                        if (header != null) {
                            pinHeader(header);
                        }
                    } else if (!(this.stickyHeader == null || this.stickyHeader.getTop() == 0)) {
                        this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());
                    }
                    this.currentSectionIndex = headerPosition;
                    this.stickyVisible = true;
                    return;
                }
                return;
            case 2:
                if (this.sectionAdapter != null) {
                    // Entering state 2 with nothing pinned pins the current header first, so the
                    // push-up below has a view to move.
                    if (this.stickyHeader == null) {
                        View header = this.sectionAdapter.getChildAt(firstRow);
                        if (header != null) {
                            pinHeader(header);
                            this.stickyVisible = true;
                        }
                    }
                    View firstChild = getChildAt(0);
                    if (firstChild != null) {
                        int bottom = firstChild.getBottom();
                        if (this.stickyHeader != null) {
                            headerHeight = this.stickyHeader.getHeight();
                            headerTop = 0;
                        } else {
                            headerTop = 0;
                            headerHeight = 0;
                        }
                        // Push-up offset. With a 60 px pinned header and the first child's bottom
                        // at 45, headerTop becomes -15, so the header is laid out at -15..45 and slides
                        // out as the next section arrives.
                        if (bottom < headerHeight) {
                            headerTop = bottom - headerHeight;
                        }
                        int headerPosition = this.sectionAdapter.getChildPosition(firstRow);
                        if (this.currentSectionIndex != headerPosition) {
                            View header = this.sectionAdapter.getChildAt(firstRow);
                            if (header != null) {
                                pinHeader(header);
                            }
                        }
                        // The header is laid out again only when its top has to change, which
                        // avoids a layout on every scroll frame.
                        if (!(this.stickyHeader == null || this.stickyHeader.getTop() == headerTop)) {
                            this.stickyHeader.layout(0, headerTop, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight() + headerTop);
                        }
                        this.currentSectionIndex = headerPosition;
                        this.stickyVisible = true;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public SegmentRecyclerView(Context context) {
        // Rows are clipped to this view's bounds, with no fading edges and no overscroll glow.
        super(context);
        this.currentSectionIndex = -1;
        this.sectionOffset = 0;
        this.paddingValues = new int[4];
        this.sectionScrollListener = new ScrollPositionListener(this);
        this.layoutApplied = false;
        this.wrapHeight = false;
        this.topOffset = 0;
        this.bottomOffset = 0;
        this.leftOffset = 0;
        this.rightOffset = 0;
        this.touchStarted = false;
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(0);
        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.layoutParams.bottomMargin = 2;
        this.layoutParams.rightMargin = 2;
        this.layoutParams.topMargin = 2;
        this.layoutParams.leftMargin = 2;
        Context viewContext = getContext();
        ViewConfiguration configuration = ViewConfiguration.get(viewContext);
        int densityDpi = viewContext.getResources().getDisplayMetrics().densityDpi;
        this.touchSlop = configuration.getScaledTouchSlop();
        viewContext.getResources().getDisplayMetrics();
        // Density scales the system slop: above 320 dpi by 0.5, from 241 to 320 by 0.4, and at 240
        // or below by 0.3. A system slop of 24 at 480 dpi gives 12.
        if (densityDpi > 320) {
            this.touchSlop = (int) (((double) configuration.getScaledTouchSlop()) * 0.5d);
            return;
        }
        viewContext.getResources().getDisplayMetrics();
        if (densityDpi <= 320) {
            viewContext.getResources().getDisplayMetrics();
            if (densityDpi > 240) {
                this.touchSlop = (int) (((double) configuration.getScaledTouchSlop()) * 0.4d);
                return;
            }
        }
        this.touchSlop = (int) (((double) configuration.getScaledTouchSlop()) * 0.3d);
    }

    /**
     * Exact width and unmeasured height, laid out at the top-left. A FlexLayout header is first
     * told to measure its width and is given this view's height as a forced height.
     */
    private void pinHeader(View view) {
        if (view != null) {
            this.stickyHeader = view;
            if (this.stickyHeader instanceof FlexLayout) {
                ((FlexLayout) this.stickyHeader).markMeasureWidth(true);
                ((FlexLayout) this.stickyHeader).setForcedHeight(getMeasuredHeight());
            }
            measureChild(this.stickyHeader, View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());
        }
    }

    /**
     * Each call creates and registers a new ScrollStateListener, keeping only the newest one in
     * the field for cleanup to remove.
     */
    public final void setTouchCallback(EventSink eventSink) {
        this.touchCallback = eventSink;
        this.scrollStateListener = new ScrollStateListener(this);
        addOnScrollListener(this.scrollStateListener);
    }

    final void setTouchStarted(boolean touchStarted) {
        this.touchStarted = touchStarted;
    }

    /**
     * Goes straight to View.setVisibility, skipping any setVisibility override in a subclass.
     */
    public final void setVisibilityOverride(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Without a header, dispatchDraw and dispatchTouchEvent skip the pinned-header steps, and -1
     * makes the next updateSticky pin again.
     */
    public final void resetStickyHeader() {
        this.stickyHeader = null;
        this.currentSectionIndex = -1;
        removeOnScrollListener(this.sectionScrollListener);
    }
}
