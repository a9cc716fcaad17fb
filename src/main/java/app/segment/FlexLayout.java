/*
 * Lays out child views at bounds precomputed in their AnimLayoutParams. It can sit directly in a
 * parent or inside a FlexScrollWrapper that getScrollContainer creates lazily and that holds this
 * view as its only child. onMeasure sizes this view from selfLayoutParams against the parent's
 * specs, rebuilds a z-index drawing order and asks a FlexLayoutHelper chosen by alignment to place
 * the children; onLayout then lays each child at its bounds and applies its transform. Scroll,
 * background, clipping and accessibility settings are stored in fields and sent to the wrapper
 * whenever scrollWrapped is set, so a wrapper created later still receives them. The constructor
 * registers a global layout listener on the activity content view, and cleanup removes it.
 */
package app.segment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.qo;
import com.solvavo.api.ui.EventListener;

// This custom layout needs to have two states, the first would
// be normal layout and the second one needs to have a scroll
// wrapper. So it has two objects, inside view and inside view
// with a scroll wrapper added to it.

public final class FlexLayout extends ViewGroup implements com.solvavo.api.ui.y, EventListener, Stateful, TimedAnimation, FlexContainer {
    private Drawable normalBackground;
    private Drawable focusedBackground;
    protected boolean heightFixed;
    /**
     * Raw dimension values from the last setScrollOffsets call, kept as passed; they are converted
     * to pixels only against the wrapper's measured size.
     */
    long targetX;
    long targetY;
    private boolean heightWrap;
    private boolean heightScreen;
    /**
     * The activity's content view, looked up in the constructor. It carries the global layout
     * listener and supplies the height used by getObscuredHeight; cleanup sets it to null after
     * removing the listener.
     */
    ViewGroup rootContent;
    private boolean backgroundApplied;
    private StateListDrawable stateBackground;
    private com.solvavo.api.ui.ValueList normalStyle;
    private com.solvavo.api.ui.ValueList focusedStyle;
    protected boolean matchParentWidth;
    private BackgroundProvider backgroundProvider;
    boolean clipEnabled;
    private LayoutListener layoutListener;
    private String contentDescription;
    private boolean descriptionFlag;
    /**
     * Set by setPaddingRect and pushed into PathDrawable backgrounds each time
     * applyBackgroundDrawable runs.
     */
    private Rect paddingRect;
    /**
     * Chooses the FlexLayoutHelper through createForType and selects the summing branch in
     * measureWrapContent and the mode pair in setScrollMode; defaults to 1.
     */
    protected int alignment;
    /**
     * Holds left, top, right, bottom in that order, as setMargins2 reads it; setMinHeight also
     * passes the whole array to nj.a.
     */
    private int[] margins;
    private ColorStateList backgroundTintList;
    com.solvavo.api.ui.ActionData stateUpdater;
    /**
     * Maps a zIndex to a SparseIntArray of child indexes in tree order. onMeasure builds it when
     * it is empty, getChildDrawingOrder reads it, and it is cleared whenever children are added or
     * removed or the refresh indicator changes.
     */
    private SparseArray childDrawingOrder;
    /**
     * Maps an action key to a SparseArray of GestureDetectors; the scale map below uses the same
     * two-level layout.
     */
    SparseArray gestureDetectors;
    SparseArray scaleDetectors;
    private InputMethodManager inputMethodManager;
    /**
     * Created on demand by getScrollContainer and then holds this view as its child; null until
     * then and again after cleanup.
     */
    FlexScrollWrapper scrollContainer;
    /**
     * When true, this view lives inside scrollContainer: visibility, margins, background, tint and
     * accessibility go to the wrapper, and onMeasure sizes this view from its content.
     */
    boolean scrollWrapped;
    ClipInfo clipInfo;
    Binding touchListener;
    private boolean clipToBounds;
    private boolean scrollable;
    /**
     * When false and the parent is a FlexLayout, onMeasure reuses selfLayoutParams.width and
     * height instead of recomputing them; forceLayout sets it back to true for unwrapped views.
     */
    boolean needsMeasure;
    /**
     * Set by every add and remove method so that the next onMeasure clears and rebuilds
     * childDrawingOrder.
     */
    public boolean childrenChanged;
    boolean adjustFlag;
    int adjustHeight;
    int adjustOffset;
    private boolean nestedScroll;
    private boolean horizontalScrollBar;
    private boolean verticalScrollBar;
    /**
     * Values 1 to 4 are handled: 1 and 4 scroll to the right edge, 2 to the bottom, and 3 takes a
     * position argument per axis; setScrollable(false) forces 4.
     */
    private int scrollOrientation;
    /**
     * Stays true until the first onLayout completes.
     */
    boolean layoutPending;
    private int savedScrollOrientation;
    boolean smoothScroll;
    private boolean widthDirty;
    private boolean heightDirty;
    private boolean fadingEdgeEnabled;
    private boolean fadingEdgeLengthSet;
    private int fadingEdgeLength;
    private boolean needsFlexLayout;
    private int visibilityValue;
    protected AnimLayoutParams selfLayoutParams;
    /**
     * Set by setScrollMode to 0 to 3; modes 1 and 3 make isBoundedScroll true and make onLayout
     * run an extra helper pass before placing children.
     */
    int scrollMode;
    boolean pendingFlag;
    boolean scrollFlag;
    boolean measureDirty;
    /**
     * Records the last scroll request: 1 index, 2 edge, 3 child view, 4 offsets. Some
     * smooth-scroll paths reset it to 0 once the scroll is issued.
     */
    int pendingScrollType;
    int pendingScrollValue;
    View scrollTargetView;
    boolean smoothScrollToView;
    ScrollCallback scrollCallback;
    LinearLayout.LayoutParams containerLayoutParams;
    /**
     * The layer type at construction; setLayerTypeMode restores it for any mode other than 1 or 2.
     */
    private int originalLayerType;
    private Handler mHandler;
    /**
     * When it is 1, the next dispatchDraw clears refreshIndicator.sG and sets it back to 0.
     */
    public int postDrawState;
    public com.solvavo.api.ui.ao refreshIndicator;
    /**
     * Default unit passed to every AnimationMath.toPixels call on this view.
     */
    long dimensionMode;
    /**
     * Reference height for converting heightValue in onMeasure; -1 means no forced height.
     */
    int forcedHeight;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public FlexLayout(Context context) {
        super(context);
        normalStyle = null;
        focusedStyle = null;
        paddingRect = null;
        gestureDetectors = new SparseArray();
        scaleDetectors = new SparseArray();
        alignment = 1;
        scrollWrapped = false;
        scrollable = true;
        dimensionMode = AnimationMath.DEFAULT;
        clipToBounds = true;
        descriptionFlag = false;
        needsMeasure = true;
        clipEnabled = false;
        scrollMode = 0;
        scrollContainer = null;
        scrollOrientation = 1;
        savedScrollOrientation = 1;
        backgroundApplied = false;
        horizontalScrollBar = true;
        verticalScrollBar = true;
        fadingEdgeEnabled = true;
        fadingEdgeLength = com.solvavo.api.ui.ValueList.toPixels(12);
        fadingEdgeLengthSet = false;
        smoothScroll = false;
        visibilityValue = 0;
        layoutPending = true;
        inputMethodManager = null;
        forcedHeight = -1;
        measureDirty = false;
        heightWrap = false;
        heightScreen = false;
        needsFlexLayout = false;
        widthDirty = false;
        heightDirty = false;
        rootContent = null;
        adjustFlag = false;
        adjustHeight = 0;
        adjustOffset = 0;
        globalLayoutListener = new FlexGlobalLayoutListener(this);
        childDrawingOrder = new SparseArray();
        // Each call registers a new FlexPreDrawListener; setVisibilityMode registers another one.
        registerPreDrawListener();
        // Without this, the framework never calls getChildDrawingOrder and zIndex has no effect on
        // paint order.
        setChildrenDrawingOrderEnabled(true);
        containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Captured before any call to setLayerTypeMode so that mode 0 can return to it.
        originalLayerType = getLayerType();
        // Requires the current activity to already have a decor view; the content view found here
        // is also the one cleanup detaches from.
        rootContent = (ViewGroup) KonyMain.getActivityContext().getWindow().getDecorView().findViewById(android.R.id.content);
        // This listener keeps a reference to this view from the activity's content view until
        // cleanup removes it.
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        inputMethodManager = (InputMethodManager) KonyMain.getActivityContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        postDrawState = 0;
    }

    private static boolean isContainerView(View view) {
        // True for the six listed widget types; only enableDrawingCache uses it, so only these
        // views get their drawing cache turned back on.
        return (view instanceof com.solvavo.api.ui.be)||(view instanceof com.solvavo.api.ui.gp)||(view instanceof com.solvavo.api.ui.jf) || (view instanceof com.solvavo.api.ui.cg) || (view instanceof com.solvavo.api.ui.ba) ||(view instanceof com.solvavo.api.ui.eo);
    }

    /**
     * The scroll argument is the desired clip state. False always turns clipping off on the
     * parent. True turns it back on only if the parent is a FlexLayout with clipToBounds false, or
     * another ViewGroup that already clips on platform versions above 17, and only if no sibling
     * FlexLayout or wrapper has clipping off. Example: a parent FlexLayout with clipToBounds false
     * and one sibling with clipToBounds false stays unclipped.
     */
    private void updateParentClipping(ViewParent parent, boolean scroll) {
        // Update clip children on the direct parent unless one of
        // its children needs to draw outside its bounds.
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            if (!scroll) {
                parentGroup.setClipChildren(scroll);
            } else {
                boolean clipping = false;
                if (parentGroup instanceof FlexLayout) {
                    FlexLayout parentLayout = (FlexLayout) parentGroup;
                    // A FlexLayout parent only needs attention when its own clipToBounds is false.
                    clipping = parentLayout.clipToBounds ? false : true;
                } else if (KonyMain.mSDKVersion > 17 && parentGroup.getClipChildren()) {
                    clipping = true;
                }
                if (clipping) {
                    boolean noclip = false;
                    // One sibling that draws outside its bounds is enough to keep the parent
                    // unclipped, so the loop stops at the first one.
                    for (int i = 0; i < parentGroup.getChildCount(); i++) {
                        View sibling = parentGroup.getChildAt(i);
                        if (sibling instanceof FlexLayout) {
                            FlexLayout siblingLayout = (FlexLayout) sibling;
                            if (!siblingLayout.clipToBounds) {
                                noclip = true;
                                break;
                            }
                        } else if (sibling instanceof FlexScrollWrapper) {
                            FlexScrollWrapper siblingWrapper = (FlexScrollWrapper) sibling;
                            if (!siblingWrapper.getClipChildren()) {
                                noclip = true;
                                break;
                            }
                        }
                    }
                    if (!noclip) {
                        parentGroup.setClipChildren(scroll);
                    }
                }
            }
        }
    }

    /**
     * dispatchDraw also reads clipToBounds, so this flag controls both the clip flags on the view
     * and the path or rect clip applied while drawing.
     */
    public final void setClipToBounds(boolean clip) {
        clipToBounds = clip;
        setClipping(clipToBounds);

    }

    /**
     * Scrolls to the start along the chosen axis. With orientation 3, position 1 keeps the current
     * Y and resets X, and position 2 keeps the current X and resets Y; any other case goes to (0,
     * 0). Example: orientation 3, position 1, scrollY 240 gives scrollTo(0, 240). The method does
     * nothing unless both the argument and the field are non-null.
     */
    void scrollToOffset(FlexScrollWrapper scrollContainer, int position) {
        if (scrollContainer != null && this.scrollContainer != null) {
            int x = 0;
            int y = 0;
            if (scrollOrientation == 3) {
                if (position == 1) {
                    y = scrollContainer.getScrollY();
                } else if (position == 2) {
                    x = scrollContainer.getScrollX();
                }
            }
            // The pending request is cleared only on the smooth path; a jump leaves
            // pendingScrollType as set by the caller.
            if (smoothScroll) {
                scrollContainer.smoothScrollTo(x, y);
                pendingScrollType = 0;
            } else {
                scrollContainer.scrollTo(x, y);
            }
        }
    }

    /**
     * Uses the target's left and top, which are its position within its own parent.
     * smoothScrollToView alone decides between a smooth scroll and a jump. Null targets and
     * missing wrappers are ignored.
     */
    void scrollToView(FlexScrollWrapper scrollContainer, View target) {
        if (target != null) {
            int x = target.getLeft();
            int y = target.getTop();
            if (scrollContainer != null && this.scrollContainer != null) {
                if (smoothScroll && smoothScrollToView) {
                    scrollContainer.smoothScrollTo(x, y);
                } else if (smoothScrollToView) {
                    scrollContainer.smoothScrollTo(x, y);
                } else {
                    scrollContainer.scrollTo(x, y);
                }
                pendingScrollType = 0;
            }
        }
    }

    /**
     * Scrolls to the far edge of the content, measured from the wrapper's first child, and returns
     * early when the visible right or bottom edge already equals the content size. Example:
     * content 1000 wide, wrapper 400 wide, scrollX 600 gives right 1000, so nothing happens.
     * Orientations 1 and 4 target (contentWidth, 0) and orientation 2 targets (0, contentHeight).
     * Orientation 3 targets the right edge, the bottom edge or both for position 1, 2 or 3,
     * keeping the other axis.
     */
    void scrollToEdge(FlexScrollWrapper scrollContainer, int position) {
        if (scrollContainer != null && scrollContainer.getChildCount() != 0 && this.scrollContainer != null) {
            int x = 0;
            int y = 0;
            int contentWidth = scrollContainer.getChildAt(0).getMeasuredWidth();
            int contentHeight = scrollContainer.getChildAt(0).getMeasuredHeight();
            int right = scrollContainer.getScrollX() + scrollContainer.getMeasuredWidth();
            int bottom = scrollContainer.getScrollY() + scrollContainer.getMeasuredHeight();
            if (scrollOrientation == 1 || scrollOrientation == 4) {
                if (right == contentWidth) {
                    return;
                }
                x = contentWidth;
                y = 0;
            } else if (scrollOrientation == 2) {
                if (bottom == contentHeight) {
                    return;
                }
                x = 0;
                y = contentHeight;
            } else if (scrollOrientation == 3) {
                if (position == 1) {
                    if (right == contentWidth) {
                        return;
                    }
                    x = contentWidth;
                    y = scrollContainer.getScrollY();
                } else if (position == 2) {
                    if (bottom == contentHeight) {
                        return;
                    }
                    x = scrollContainer.getScrollX();
                    y = contentHeight;
                } else if (position == 3) {
                    if (right == contentWidth && bottom == contentHeight) {
                        return;
                    }
                    x = contentWidth;
                    y = contentHeight;
                }
            }
            // The target is the full content size rather than content minus viewport; the
            // wrapper's scroll methods receive it unchanged.
            if (smoothScroll) {
                scrollContainer.smoothScrollTo(x, y);
                pendingScrollType = 0;
            } else {
                scrollContainer.scrollTo(x, y);
            }
        }
    }

    /**
     * When wrapped, clipping on this view is only ever turned off here, never back on, and the
     * request is forwarded to the wrapper parent. When unwrapped, the parent is updated first,
     * then this view's own clip flags.
     */
    final void setClipping(boolean clip) {
        if (scrollWrapped) {
            if (!clip) {
                setClipChildren(clip);
                setClipToPadding(clip);
            }
            ViewParent viewParent = getParent();
            if (viewParent instanceof FlexScrollWrapper) {
                FlexScrollWrapper parent = (FlexScrollWrapper) viewParent;
                parent.setClipping(clip);
            }
        } else {
            ViewParent parent = getParent();
            updateParentClipping(parent, clip);
            setClipChildren(clip);
            setClipToPadding(clip);
        }
    }

    /**
     * Recursively turns off the drawing cache through the whole subtree. Non-group views of type
     * ao are left untouched. It is called just before children draw while a refresh indicator
     * exists.
     */
    private void disableDrawingCache(ViewGroup container) {
        container.setDrawingCacheEnabled(false);
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                disableDrawingCache((ViewGroup) view);
            } else if (!(view instanceof com.solvavo.api.ui.ao)) {
                view.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Counterpart to disableDrawingCache, run after children draw, but it re-enables the cache
     * only on views that isContainerView accepts, so other views stay uncached.
     */
    private void enableDrawingCache(ViewGroup container) {
        if (isContainerView(container)) {
            container.setDrawingCacheEnabled(true);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                enableDrawingCache((ViewGroup) view);
            } else if (isContainerView(view)) {
                view.setDrawingCacheEnabled(true);
            }
        }
    }

    private void registerPreDrawListener() {
        getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawListener(this));
    }

    /**
     * Sizes a wrapped view. If contentWidth or contentHeight is unset, the size comes from the
     * children's bounds: along a summing axis, each child's size plus its margins is added up,
     * otherwise the farthest right or bottom edge is kept, and the result is never smaller than
     * the wrapper's measured size. Example: orientation 1, alignment 2, children 100 wide with 10
     * and 10 margins and 200 wide give 320; a 360-wide wrapper makes it 360. If neither is unset,
     * both content values are converted against the wrapper's measured size.
     */
    private void measureWrapContent() {
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        // AnimationMath.UNSET is the NaN bit pattern that marks an unset dimension
        if (selfLayoutParams.contentWidth == AnimationMath.UNSET || selfLayoutParams.contentHeight == AnimationMath.UNSET) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                AnimLayoutParams layout = (AnimLayoutParams) child.getLayoutParams();
                if (layout != null && layout.bounds != null) {
                    if (child.getVisibility() != GONE) {
                        // Right and bottom edges of the child within this view; the non-summing
                        // branches keep the largest of these.
                        int ch = layout.bounds.y + layout.bounds.height;
                        int cw = layout.bounds.x + layout.bounds.width;
                        switch (this.scrollOrientation) {
                            case 1:
                                switch (this.alignment) {
                                    case 2:
                                        int childWidth = layout.bounds.leftMargin + layout.bounds.width;
                                        childWidth = childWidth + layout.bounds.rightMargin;
                                        // A total of zero or less (for example, negative margins
                                        // that cancel the width) adds nothing.
                                        maxChildWidth = childWidth > 0 ? maxChildWidth + childWidth : maxChildWidth;
                                        break;
                                    case 1:
                                        maxChildWidth = maxChildWidth > cw ? maxChildWidth : cw;
                                        break;
                                    case 3:
                                        maxChildWidth = maxChildWidth > cw ? maxChildWidth : cw;
                                        break;
                                }
                                maxChildHeight = maxChildHeight > ch ? maxChildHeight : ch;
                                break;
                            case 2:
                                switch (this.alignment) {
                                    case 3:
                                        int childHeight = layout.bounds.topMargin + layout.bounds.height;
                                        childHeight = childHeight + layout.bounds.bottomMargin;
                                        maxChildHeight = childHeight > 0 ? maxChildHeight + childHeight : maxChildHeight;
                                        break;
                                    case 1:
                                        maxChildHeight = maxChildHeight > ch ? maxChildHeight : ch;
                                        break;
                                    case 2:
                                        maxChildHeight = maxChildHeight > ch ? maxChildHeight : ch;
                                        break;
                                }
                                maxChildWidth = maxChildWidth > cw ? maxChildWidth : cw;
                                break;
                            // Orientations 3 and 4 sum along the axis that alignment selects and
                            // take the maximum on the other.
                            case 3:
                            case 4:
                                switch (this.alignment) {
                                    case 2:
                                        int childWidth = layout.bounds.leftMargin + layout.bounds.width;
                                        childWidth = childWidth + layout.bounds.rightMargin;
                                        maxChildWidth = childWidth > 0 ? maxChildWidth + childWidth : maxChildWidth;
                                        maxChildHeight = maxChildHeight > ch ? maxChildHeight : ch;
                                        break;
                                    case 1:
                                        maxChildWidth = maxChildWidth > cw ? maxChildWidth : cw;
                                        maxChildHeight = maxChildHeight > ch ? maxChildHeight : ch;
                                        break;
                                    case 3:
                                        int childHeight = layout.bounds.topMargin + layout.bounds.height;
                                        childHeight = childHeight + layout.bounds.bottomMargin;
                                        maxChildHeight = childHeight > 0 ? maxChildHeight + childHeight : maxChildHeight;
                                        maxChildWidth = maxChildWidth > cw ? maxChildWidth : cw;
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
            // Assumes a parent that is already measured, normally the wrapper, because the content
            // must at least fill the viewport.
            View parent = (View) getParent();
            if (maxChildWidth < parent.getMeasuredWidth()) {
                maxChildWidth = parent.getMeasuredWidth();
            }
            if (maxChildHeight < parent.getMeasuredHeight()) {
                maxChildHeight = parent.getMeasuredHeight();
            }
            setMeasuredDimension(maxChildWidth, maxChildHeight);
            // The same size is reported to the stateUpdater under the WIDTH and HEIGHT keys so the
            // listener sees what was measured.
            if (stateUpdater != null) {
                stateUpdater.updateState(StateKeys.WIDTH, maxChildWidth);
                stateUpdater.updateState(StateKeys.HEIGHT, maxChildHeight);
            }
        } else {
            int w = (int) AnimationMath.toPixels(selfLayoutParams.contentWidth, dimensionMode, ((ViewGroup) getParent()).getMeasuredWidth());
            int h = (int) AnimationMath.toPixels(selfLayoutParams.contentHeight, dimensionMode, ((ViewGroup) getParent()).getMeasuredHeight());
            setMeasuredDimension(w, h);
            if (stateUpdater != null) {
                stateUpdater.updateState(StateKeys.WIDTH, w);
                stateUpdater.updateState(StateKeys.HEIGHT, h);
            }
        }
    }

    // Height of the content area that lies below the visible window frame
    int getObscuredHeight() {
        // Subtracts the bottom of the window's visible display frame from the content view's
        // height. Example: content height 1920 and frame bottom 1100 give 820. It returns zero or
        // less when nothing is hidden.
        int height = rootContent.getHeight();
        Rect rect = new Rect();
        KonyMain.getActivityContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return height - rect.bottom;
    }

    /**
     * Runs the layoutHandler from the given view's params, or this view's own when the argument is
     * null. onMeasure calls it with null after writing new bounds. The cast assumes the view
     * carries AnimLayoutParams.
     */
    public final void requestChildLayout(View parent) {
        // This method requests its children to perform a layout once the
        // parent assigns location and size to each
        if (parent != null) {
            AnimLayoutParams params = (AnimLayoutParams) parent.getLayoutParams();
            if (params.layoutHandler != null) {
                params.layoutHandler.doLayout();
            }
        } else {
            if (selfLayoutParams.layoutHandler != null) {
                selfLayoutParams.layoutHandler.doLayout();
            }
        }
    }

    /**
     * The argument is ignored. The flag is only ever set to true here and makes onMeasure convert
     * heightValue against the spec height, and lets the content-height pass run when the height is
     * unset.
     */
    public final void markWidthDirty(boolean scrollIndicatorHidding) {
        widthDirty = true;
    }

    /**
     * Same as markWidthDirty but sets heightDirty; onMeasure treats the two flags alike.
     */
    public final void markHeightDirty(boolean scrollIndicatorHidding) {
        heightDirty = true;
    }

    @Override
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public final void setScrollOrientation(int orientation) {
        scrollOrientation = orientation;
        if (scrollContainer != null) {
            scrollContainer.setScrollOrientation(scrollOrientation);
        }
    }

    /**
     * Gravity is applied only under LinearLayout params; setting the params again triggers a new
     * layout.
     */
    public final void setGravity(int gravity) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) params;
            lParams.gravity = gravity;
            setLayoutParams(lParams);
        }
    }

    /**
     * The value is kept so that a wrapper created later starts with it. When wrapped, only the
     * wrapper's visibility changes and a new pre-draw listener is registered; otherwise this
     * view's own visibility is set.
     */
    public final void setVisibilityMode(int visible) {
        visibilityValue = visible;
        if (scrollWrapped) {
            if (scrollContainer != null) {
                scrollContainer.setVisibility(visible);
                registerPreDrawListener();
            }
        } else {
            super.setVisibility(visible);

        }
    }

    @Override
    public final void setScrollOffsets(long x, long y, boolean scroll) {
        pendingScrollType = 4;
        targetX = x;
        targetY = y;
        if (scrollContainer != null) {
            int xPos = (int) AnimationMath.toPixels(x, dimensionMode, scrollContainer.getMeasuredWidth());
            int yPos = (int) AnimationMath.toPixels(y, dimensionMode, scrollContainer.getMeasuredHeight());
            if (scroll) {
                scrollContainer.smoothScrollTo(xPos, yPos);
            } else {
                scrollContainer.scrollTo(xPos, yPos);
            }
        }
    }

    /**
     * Detectors are grouped per action. Within a group, entries are keyed one above the largest
     * key in use at the moment of insertion.
     */
    public final void addGestureDetector(GestureDetector detector, int action) {
        SparseArray detectors;
        if (gestureDetectors.indexOfKey(action) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray) gestureDetectors.get(action);
        }
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        gestureDetectors.put(action, detectors);
    }

    /**
     * Keeps scale detectors in their own map using the same keying scheme as addGestureDetector;
     * onInterceptTouchEvent feeds both maps.
     */
    public final void addScaleDetector(ScaleGestureDetector detector, int trigger) {
        SparseArray detectors;
        if (scaleDetectors.indexOfKey(trigger) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray) scaleDetectors.get(trigger);
        }
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        scaleDetectors.put(trigger, detectors);
    }

    @Override
    public final void addViewAt(View view, int position) {
        super.addView(view, position > getChildCount() ? getChildCount() : position);
        childrenChanged = true;
    }

    @Override
    public final void addViewAtWithParams(View view, int position, ViewGroup.LayoutParams params) {
        super.addView(view, position > getChildCount() ? getChildCount() : position, params);
        childrenChanged = true;
    }

    @Override
    public final void addViewWithParams(View view, ViewGroup.LayoutParams params) {
        super.addView(view, params);
        childrenChanged = true;
        int childCount = getChildCount();
    }

    @Override
    public final void onEvent(com.solvavo.api.ui.ActionData updater) {
        this.stateUpdater = updater;
    }

    public final void setLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;

    }

    @Override
    public final void setSelfLayoutParams(AnimLayoutParams params) {
        this.selfLayoutParams = params;
        this.selfLayoutParams.bounds = new MeasuredBounds();
    }

    @Override
    public final void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public final void setTouchListener(Binding listener) {
        this.touchListener = listener;
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        this.backgroundProvider = provider;
    }

    /**
     * Stores the flag and the info together; the shown code reads neither field.
     */
    public final void setClipInfo(boolean enabled, ClipInfo info) {
        this.clipEnabled = enabled;
        this.clipInfo = info;
    }

    @Override
    public final int[] measureChild(View child, AnimLayoutParams params) {
        if (child.getVisibility() != GONE) {
            // Measure the view with the specified
            // parameter information
            child.measure(params.bounds.width, params.bounds.height);
        }
        // Return the measured width and height of the
        // measured view
        params.width = child.getMeasuredWidth();
        params.height = child.getMeasuredHeight();
        return new int[]{params.width, params.height};
    }

    /**
     * The flag ensures a wrapper created later also receives the length, not only one that already
     * exists.
     */
    public final void applyFadingEdgeLength(int fadeLength) {
        fadingEdgeLength = com.solvavo.api.ui.ValueList.toPixels(fadeLength);
        fadingEdgeLengthSet = true;
        if (scrollContainer != null) {
            scrollContainer.setFadingEdgeLength(fadingEdgeLength);
        }
    }

    /**
     * Records the request as type 1 before acting. Without a wrapper nothing scrolls. With
     * smoothScroll set, the scroll is posted to the wrapper as a ScrollToIndexRunnable instead of
     * running scrollToOffset at once.
     */
    public final void scrollToIndex(int index) {
        pendingScrollType = 1;
        pendingScrollValue = index;
        if (scrollContainer != null) {
            final FlexScrollWrapper container = scrollContainer;
            final int position = index;
            if (!smoothScroll) {
                scrollToOffset(container, position);
            } else {
                container.post(new ScrollToIndexRunnable(this, container, position));
            }
        }
    }

    /**
     * Same pattern as scrollToIndex, but recorded as type 2 and routed to scrollToEdge.
     */
    public final void scrollToPosition(int value) {
        pendingScrollType = 2;
        pendingScrollValue = value;
        if (scrollContainer != null) {
            final FlexScrollWrapper container = scrollContainer;
            final int position = value;
            if (!smoothScroll) {
                scrollToEdge(container, position);
            } else {
                container.post(new ScrollToEdgeRunnable(this, container, position));
            }
        }
    }

    /**
     * Applies only when heightFixed is set. With margins present, the value is first passed
     * through nj.a together with the margins. The view is raised only when its measured height is
     * below the result, and LinearLayout params also get that height, so the minimum never shrinks
     * a taller view.
     */
    public final void setMinHeight(int minHeight) {
        if (heightFixed) {
            if (margins != null) {
                minHeight = com.solvavo.api.ui.nj.a(minHeight, margins);
            }

            if (getMeasuredHeight() < minHeight) {
                setMinimumHeight(minHeight);
                if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) getLayoutParams();
                    lParams.height = minHeight;
                    setLayoutParams(lParams);
                }
            }
        }
    }

    /**
     * Finds the key of the given detector and removes it, then drops the whole action group once
     * it is empty so that the interception loop skips it.
     */
    public final void removeGestureDetector(GestureDetector detector, int action) {
        SparseArray detectors = (SparseArray) gestureDetectors.get(action);
        if (detectors != null) {
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if (detectors.size() == 0) {
                gestureDetectors.remove(action);
            }
        }
    }

    /**
     * The parameter shadows the field. The field this.smoothScroll decides between an immediate
     * call and a posted ScrollToViewRunnable, while the parameter, saved as smoothScrollToView,
     * decides between smooth and jump inside scrollToView.
     */
    public final void scrollToChild(View child, boolean smoothScroll) {
        pendingScrollType = 3;
        scrollTargetView = child;
        smoothScrollToView = smoothScroll;
        if (scrollContainer != null) {
            final FlexScrollWrapper container = scrollContainer;
            final View view = child;
            if (!this.smoothScroll) {
                scrollToView(container, view);
            } else {
                container.post(new ScrollToViewRunnable(this, container, view));
            }
        }

    }

    /**
     * Expects at least four entries: left, top, right, bottom. When wrapped, the margins go on
     * containerLayoutParams and are set on the wrapper if one exists. Otherwise they apply only if
     * this view's params are MarginLayoutParams.
     */
    public final void setMargins2(int[] marginValues) {
        margins = marginValues;
        int leftMargin = margins[0];
        int topMargin = margins[1];
        int rightMargin = margins[2];
        int bottomMargin = margins[3];
        if (scrollWrapped) {
            containerLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            if (scrollContainer != null) {
                scrollContainer.setLayoutParams(containerLayoutParams);
            }
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof LinearLayout.MarginLayoutParams) {
                LinearLayout.MarginLayoutParams margin = (LinearLayout.MarginLayoutParams) params;
                margin.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                setLayoutParams(margin);
            }
        }
    }

    /**
     * The argument is ignored. The flag makes isReady return true and lets onMeasure run the
     * content-height pass when the height is unset.
     */
    public final void markFlexLayout(boolean percentageAxes) {
        needsFlexLayout = true;

    }

    /**
     * Alignment 3 gives mode 0, or 1 when modelToView is set; alignment 2 gives 2, or 3. Any other
     * alignment leaves scrollMode unchanged. Example: alignment 2 with true gives 3, a bounded
     * mode that makes onLayout call layoutCrossChildren.
     */
    public final void setScrollMode(boolean modelToView) {
        if (alignment == 3) {
            scrollMode = 0;
            if (modelToView) {
                scrollMode = 1;
            }
        } else if (alignment == 2) {
            scrollMode = 2;
            if (modelToView) {
                scrollMode = 3;
            }
        }
    }

    /**
     * The argument is ignored; this only sets heightWrap, which onMeasure uses to skip the
     * forced-height path and to size percentage heights.
     */
    public final void markMeasureWidth(boolean wrapLayout) {
        heightWrap = true;
    }

    /**
     * The argument is ignored; it sets heightScreen so that a percentage height under heightWrap
     * is taken from the display height.
     */
    public final void markMeasureHeight(boolean indicator) {
        heightScreen = true;
    }

    /**
     * Same removal logic as removeGestureDetector, applied to the scale detector map.
     */
    public final void removeScaleDetector(ScaleGestureDetector detector, int action) {
        SparseArray detectors = (SparseArray) scaleDetectors.get(action);
        if (detectors != null) {
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if (detectors.size() == 0) {
                scaleDetectors.remove(action);
            }
        }
    }

    /**
     * Expects at least four entries in the order left, top, right, bottom; the rect takes effect
     * only at the next applyBackgroundDrawable.
     */
    public final void setPaddingRect(int[] padding) {
        paddingRect = new Rect();
        paddingRect.left = padding[0];
        paddingRect.top = padding[1];
        paddingRect.right = padding[2];
        paddingRect.bottom = padding[3];
    }

    /**
     * Releases what this view holds. Drawable callbacks are cleared before the drawables are
     * dropped, the global layout listener is removed only while the observer is alive, and the
     * wrapper's children (this view) are removed before the reference is dropped. A later
     * getScrollContainer call would build a new wrapper.
     */
    public final void cleanup() {
        if (normalBackground != null) {
            normalBackground.setCallback(null);
            com.solvavo.api.ui.ValueList.f(this.normalBackground);
        }
        if (focusedBackground != null) {
            focusedBackground.setCallback(null);
        }
        setBackgroundDrawable(null);
        normalBackground = null;
        focusedBackground = null;
        refreshIndicator = null;
        if (scrollContainer != null) {
            scrollContainer.removeAllViews();
        }
        if (rootContent != null && rootContent.getViewTreeObserver().isAlive()) {
            rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(
                    globalLayoutListener);
            rootContent = null;

        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        scrollTargetView = null;
        scrollContainer = null;
        removeAllViews();
    }

    @Override
    public final void scrollToXY(int xVal, int yVal) {
        if (scrollContainer != null) {
            scrollContainer.scrollTo(xVal, yVal);
        }
    }

    /**
     * Builds the focused drawable now but does not apply it; applyBackgroundDrawable puts it into
     * a StateListDrawable. A non-null style also makes this view focusable, which the focused
     * state needs.
     */
    public final void setFocusedStyle(com.solvavo.api.ui.ValueList style) {
        focusedStyle = style;
        if (focusedStyle != null) {
            focusedBackground = focusedStyle.createBackgroundDrawable();
            if (focusedBackground instanceof PathDrawable) {
                ((PathDrawable) focusedBackground).setContainerMode(true);
            }

            setFocusable(true);
        } else {
            focusedBackground = null;
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        if (clipToBounds && !scrollWrapped) {
            Drawable background = getBackground();
            if(background != null && background instanceof StateListDrawable) {
                background = background.getCurrent();
            }
            if (background != null && background instanceof PathDrawable) {

                Path roundPath = ((PathDrawable) background).getPath();
                try{
                    canvas.clipPath(roundPath);
                }catch(Exception e){
                    MeasuredBounds mb = selfLayoutParams.bounds;
                    Rect clipRect = new Rect(0, 0, mb.width , mb.height);
                    canvas.clipRect(clipRect);
                }
            } else {
                MeasuredBounds mb = selfLayoutParams.bounds;
                Rect clipRect = new Rect(0, 0, mb.width , mb.height);
                canvas.clipRect(clipRect);
            }

        }
        if (refreshIndicator != null) {
            disableDrawingCache(this);
            if (postDrawState == 1) {
                refreshIndicator.sG = false;
                postDrawState = 0;
            }

        }
        super.dispatchDraw(canvas);
        if (refreshIndicator != null) {
            enableDrawingCache(this);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }

    }

    /**
     * Mode 1 selects a software layer, mode 2 a hardware layer, and any other value the original
     * type; setLayerType is called only when the type actually changes.
     */
    public final void setLayerTypeMode(int type) {
        int layer = originalLayerType;
        if (type == 1) {
            layer = View.LAYER_TYPE_SOFTWARE;
        } else if (type == 2) {
            layer = View.LAYER_TYPE_HARDWARE;
        }
        if (layer != getLayerType()) {
            setLayerType(layer, null);
        }
    }

    /**
     * Used by onMeasure only when heightValue is set and heightWrap is off in the
     * non-FlexLayout-parent path; pass -1 to turn it off.
     */
    public final void setForcedHeight(int height) {
        forcedHeight = height;
    }

    @Override
    public final void addChild(View child) {
        super.addView(child);
        childrenChanged = true;
    }

    /**
     * The target is the wrapper when wrapped, otherwise this view; a wrapper that does not exist
     * yet gets the text when getScrollContainer reapplies it. A non-null text marks the target
     * important for accessibility on API 16 and up, or focusable on older versions. A null text on
     * API 16 and up marks it not important, or hides its descendants too when the flag is set.
     * Below 16, a null text becomes an empty description and the target is made unfocusable.
     * Nothing happens on platform versions 3 and below.
     */
    public final void setContentDescriptionText(String contentDesc, boolean nonscrollable) {
        contentDescription = contentDesc;
        descriptionFlag = nonscrollable;
        if (KonyMain.mSDKVersion > 3) {
            if (contentDesc != null) {
                if (scrollWrapped) {
                    if (scrollContainer != null) {
                        scrollContainer.setContentDescription(contentDesc);
                    }
                } else {
                    setContentDescription(contentDesc);
                }
                if (KonyMain.mSDKVersion >= 16) {
                    if (scrollWrapped) {
                        if (scrollContainer != null) {
                            scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
                if (KonyMain.mSDKVersion < 16) {
                    if (scrollWrapped) {
                        if (scrollContainer != null) {
                            scrollContainer.setFocusable(true);
                        }
                    } else {
                        setFocusable(true);
                    }
                }
            } else if (KonyMain.mSDKVersion >= 16) {
                if (scrollWrapped) {
                    if (scrollContainer != null) {
                        scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (descriptionFlag) {
                            scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }

                    }
                } else {
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (descriptionFlag) {
                        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                if (KonyMain.mSDKVersion < 16) {
                    if (scrollWrapped) {
                        if (scrollContainer != null) {
                            scrollContainer.setFocusable(false);
                        }
                    } else {
                        setFocusable(false);
                    }
                }
            } else {
                if (scrollWrapped) {
                    if (scrollContainer != null) {
                        scrollContainer.setContentDescription("");
                    }
                } else {
                    setContentDescription("");
                }
                if (KonyMain.mSDKVersion < 16) {
                    if (scrollWrapped) {
                        if (scrollContainer != null) {
                            scrollContainer.setFocusable(false);
                        }
                    } else {
                        setFocusable(false);
                    }
                }
            }
        }

    }

    @Override
    public final ViewGroup getSelfView() {
        return this;
    }

    @Override
    public final void scrollToStart() {
        scrollToIndex(2);
    }

    @Override
    public final void scrollToEnd() {
        scrollToPosition(2);
    }

    @Override
    public final ViewGroup getScrollContainer() {
        if (scrollContainer != null) {
            return scrollContainer;
        } else {
            scrollContainer = new FlexScrollWrapper(this, KonyMain.getActivityContext());
            scrollContainer.setId(333);
            scrollContainer.setScrollContainer(true);
            scrollContainer.setVisibility(visibilityValue);
            if (contentDescription != null) {
                setContentDescriptionText(contentDescription, descriptionFlag);
            }

            if (KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (descriptionFlag) {
                    scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
            if (horizontalScrollBar) {
                scrollContainer.setHorizontalScrollBarEnabled(true);
            }
            if (verticalScrollBar) {
                scrollContainer.setVerticalScrollBarEnabled(true);
            } else {
                scrollContainer.setHorizontalScrollBarEnabled(false);
                scrollContainer.setVerticalScrollBarEnabled(false);
            }
            if (fadingEdgeEnabled) {
                scrollContainer.setVerticalFadingEdgeEnabled(true);
                scrollContainer.setHorizontalFadingEdgeEnabled(true);
            } else {
                scrollContainer.setVerticalFadingEdgeEnabled(false);
                scrollContainer.setHorizontalFadingEdgeEnabled(false);
            }
            if (fadingEdgeLengthSet) {
                scrollContainer.setFadingEdgeLength(fadingEdgeLength);
            }
            applyBackgroundDrawable();
            scrollContainer.setNestedScroll(nestedScroll);
            scrollContainer.setScrollOrientation(scrollOrientation);
            LinearLayout.LayoutParams layoutParams = containerLayoutParams;
            scrollContainer.setLayoutParams(layoutParams);
            scrollContainer.addView(this);
            return scrollContainer;
        }
    }

    /**
     * Runs applyBackgroundDrawable at most once until resetBackgroundFlag clears the flag.
     */
    public final void applyBackground() {
        if (!backgroundApplied) {
            applyBackgroundDrawable();
            backgroundApplied = true;
        }
    }

    /**
     * The view to insert into the hierarchy; when wrapped, the wrapper is created as a side effect
     * if it does not exist yet.
     */
    public final View getOuterView() {
        return scrollWrapped ? getScrollContainer() : this;
    }

    /**
     * Rebuilds both drawables from the stored styles before applying them, so any changes inside
     * the style objects take effect.
     */
    public final void resetBackground() {
        setNormalStyle(normalStyle);
        setFocusedStyle(focusedStyle);
        applyBackgroundDrawable();
    }

    @Override
    public final void removeChild(View child) {
        super.removeView(child);
        childrenChanged = true;
    }

    @Override
    public final void setDimensionMode(long dimensionMode) {
        this.dimensionMode = dimensionMode;
    }

    @Override
    public final long getStartTime() {
        long width = ValueResolver.getLong("FlexContainerWidth");
        return width;

    }

    @Override
    public final long getEndTime() {
        long height = ValueResolver.getLong("FlexContainerHeight");
        return height;
    }

    /**
     * A non-null drawable from the background provider takes priority: it is set, the view becomes
     * clickable, and padding, state drawables and tint are all skipped. Otherwise the padding rect
     * goes into PathDrawables, the background is placed on the wrapper or on this view, and a tint
     * is applied when either style's jG() is true.
     */
    public final void applyBackgroundDrawable() {

        Drawable bgPaint = null;
        if(this.backgroundProvider != null) {
            bgPaint = this.backgroundProvider.createBackground();
        }
        if (bgPaint != null) {
            setBackgroundDrawable(bgPaint);
            setClickable(true);
            return;
        }
        if (paddingRect != null) {
            if (focusedBackground instanceof PathDrawable) {
                ((PathDrawable) focusedBackground).applyPaddingRect(paddingRect);
            }
        }

        if (paddingRect != null) {
            if (normalBackground instanceof PathDrawable) {
                ((PathDrawable) normalBackground).applyPaddingRect(paddingRect);
            }
        }

        if (focusedBackground != null) {
            stateBackground = new StateListDrawable();

            // StateListDrawable uses the first state set that matches, so focused and pressed
            // entries must come before the general enabled entry; in any other order the normal
            // drawable would always win.
            stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);
            stateBackground.addState(PRESSED_ENABLED_STATE_SET, focusedBackground);
            stateBackground.addState(ENABLED_STATE_SET, normalBackground);
            // When wrapped, the background moves to the wrapper and this view's own background is
            // cleared so that it is not drawn twice.
            if (scrollWrapped && (scrollContainer != null)) {
                scrollContainer.setBackgroundDrawable(stateBackground);
                setBackgroundDrawable(null);
            } else {
                setBackgroundDrawable(stateBackground);
            }

        } else {
            if (scrollWrapped && (scrollContainer != null)) {
                scrollContainer.setBackgroundDrawable(normalBackground);
                setBackgroundDrawable(null);
            } else {
                setBackgroundDrawable(normalBackground);
            }
        }
        // Apply tint here
        if (((normalStyle != null) && normalStyle.jG())
                || (focusedStyle != null) && focusedStyle.jG()) {
            final int[][] states = new int[][]{FOCUSED_STATE_SET, ENABLED_STATE_SET};
            // The focused color falls back to the normal tint, and the normal tint falls back to 0
            // when no normal style exists. Example: no focused style and a normal tint c give c
            // for both states.
            int normalTint = normalStyle != null ? normalStyle.jH() : 0;
            final int[] colors = new int[]{
                    focusedStyle != null ? focusedStyle.jH() : normalTint,
                    normalTint};
            backgroundTintList = new ColorStateList(states, colors);
            // SRC_OVER is used only when there is no normal style; otherwise the mode comes from
            // that style.
            android.graphics.PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_OVER;
            if (normalStyle != null) {
                tintMode = normalStyle.getBackgroundTintMode();
            }
            if (scrollWrapped) {
                if (scrollContainer != null) {
                    ViewCompat.setBackgroundTintList(scrollContainer, backgroundTintList);
                    ViewCompat.setBackgroundTintMode(scrollContainer, tintMode);
                }
            } else {
                ViewCompat.setBackgroundTintList(this, backgroundTintList);
                ViewCompat.setBackgroundTintMode(this, tintMode);
            }
        }
    }

    public final void resetBackgroundFlag() {
        // Clears the once-only guard and applies the background again at once.
        backgroundApplied = false;
        applyBackground();
    }

    @Override
    public final void forceLayout() {
        // Without this, an unwrapped view inside a FlexLayout would keep reusing its cached size
        // in onMeasure.
        if (!scrollWrapped) {
            this.needsMeasure = true;
        }
        super.forceLayout();
    }

    @Override
    public final View getChildAt(int pos) {
        return super.getChildAt(pos);
    }

    @Override
    public final int getChildCount() {
        return super.getChildCount();
    }

    @Override
    protected final int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (childDrawingOrder != null && childDrawingOrder.size() > 0) {
            int drawingOrder = 0;
            int counter = 0;
            for (int i = 0; i < childDrawingOrder.size(); i++) {
                int level = childDrawingOrder.keyAt(i);
                SparseIntArray indexes = (SparseIntArray) childDrawingOrder.get(level);
                if (indexes != null) {
                    for (int j = 0; j < indexes.size(); j++) {
                        if (drawingPosition == counter) {
                            drawingOrder = indexes.get(j);
                            return drawingOrder;
                        }
                        counter = counter + 1;
                    }
                }
            }
            return drawingOrder;
        }
        return super.getChildDrawingOrder(childCount, drawingPosition);
    }

    public final void setNormalStyle(com.solvavo.api.ui.ValueList style) {
        // Builds the drawable only; nothing is shown until applyBackgroundDrawable runs.
        normalStyle = style;
        if (normalStyle != null) {
            normalBackground = normalStyle.createBackgroundDrawable();
            if (normalBackground instanceof PathDrawable) {
                ((PathDrawable) normalBackground).setContainerMode(true);
            }

        } else {
            normalBackground = null;
        }
    }

    public final int getAlignment() {
        return this.alignment;
    }

    /**
     * Replaces any existing indicator. The threshold is divided by 4 before it is passed to d. A
     * zIndex of Integer.MAX_VALUE puts the indicator in the highest level, so it draws last.
     * Clearing the drawing order makes the next onMeasure rebuild it with the indicator included.
     */
    public final void showRefreshIndicator(float threshold) {
        if (refreshIndicator != null) {
            removeView(refreshIndicator);
            // The shared XP counter is decremented for the indicator being replaced and
            // incremented again below for the new one.
            qo.lN().XP--;
        }
        refreshIndicator = new com.solvavo.api.ui.ao(KonyMain.getActivityContext());
        refreshIndicator.d(threshold / 4);
        refreshIndicator.j(this);
        AnimLayoutParams lParams = new AnimLayoutParams(0, 0);
        lParams.zIndex = Integer.MAX_VALUE;
        refreshIndicator.setLayoutParams(lParams);
        addView(refreshIndicator);
        childDrawingOrder.clear();
        qo.lN().XP++;
    }

    @Override
    public final int getEffectiveWidth() {
        if (scrollWrapped && (scrollContainer != null)) {
            return scrollContainer.getMeasuredWidth();
        } else if (getLayoutParams() instanceof AnimLayoutParams && this.getMeasuredWidth() == 0) {
            return ((AnimLayoutParams) getLayoutParams()).bounds.width;
        } else {
            return getMeasuredWidth();
        }

    }

    @Override
    public final int getEffectiveHeight() {
        if (scrollWrapped && (scrollContainer != null)) {
            return scrollContainer.getMeasuredHeight();
        } else {
            return getMeasuredHeight();
        }

    }

    @Override
    public final long getDimensionMode() {
        return dimensionMode;
    }

    @Override
    public final int getLayoutWidth() {
        int w = getMeasuredWidth();
        if (scrollWrapped && (scrollContainer != null)) {
            if (getLayoutParams() instanceof AnimLayoutParams && this.getMeasuredWidth() == 0) {
                w = ((AnimLayoutParams) getLayoutParams()).bounds.width;
            }
        }
        return w;

    }

    @Override
    public final int getLayoutHeight() {
        return getMeasuredHeight();

    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intecepts = super.onInterceptTouchEvent(event);
        int size = gestureDetectors.size();
        int scaleSize = scaleDetectors.size();
        if (!scrollWrapped && touchListener != null) {
            touchListener.trackTouch(event);
        }
        if (!scrollWrapped && (size > 0 || scaleSize > 0)) {
            for (int i = 0; i < size; i++) {
                SparseArray detectors = (SparseArray) gestureDetectors.valueAt(i);
                for (int j = 0; j < detectors.size(); j++) {
                    GestureDetector detector = (GestureDetector) detectors.valueAt(j);
                    detector.onTouchEvent(event);
                }
            }
            for (int i = 0; i < scaleSize; i++) {
                SparseArray detectors = (SparseArray) scaleDetectors.valueAt(i);
                for (int j = 0; j < detectors.size(); j++) {
                    ScaleGestureDetector detector = (ScaleGestureDetector) detectors.valueAt(j);
                    detector.onTouchEvent(event);
                }
            }
        }

        return intecepts;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!scrollWrapped) {
            if (scrollMode == 1) {
                FlexLayoutHelper helper = FlexLayoutHelper.createForType(alignment);
                helper.layoutLineChildren(this);
            }else if(scrollMode == 3){
            	FlexLayoutHelper helper = FlexLayoutHelper.createForType(alignment);
                helper.layoutCrossChildren(this);
            }

        }

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                AnimLayoutParams layout = (AnimLayoutParams) child.getLayoutParams();
                child.layout(layout.bounds.x, layout.bounds.y,
                        layout.bounds.x + layout.bounds.width, layout.bounds.y + layout.bounds.height);
                if (KonyMain.mSDKVersion >= 11) {
                    ValueTypes.applyTransform(child, layout.transform, layout.anchorPoint);
                }
            }
        }
        if (layoutListener != null) {
            layoutListener.onLayoutComplete();
        }

        // mark that the view has been layedout once
        layoutPending = false;
        if (refreshIndicator != null) {
            refreshIndicator.sG = false;
            refreshIndicator.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean noScroll = scrollWrapped;
        int desiredWidth = 0;
        int desiredHeight = 0;
        if (!noScroll) {
            ViewGroup parentView = (ViewGroup) getParent();
            if (!needsMeasure && parentView instanceof FlexLayout) {
                setMeasuredDimension(selfLayoutParams.width, selfLayoutParams.height);
                if (KonyMain.mSDKVersion >= 11) {
                    ValueTypes.applyTransform(this, selfLayoutParams.transform, selfLayoutParams.anchorPoint);
                }

            } else {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);

                if (parentView instanceof FlexLayout) {
                    // Under a FlexLayout parent an EXACTLY spec is used as given; otherwise the
                    // stored value is converted against the spec size.
                    if (widthMode != MeasureSpec.EXACTLY) {
                        desiredWidth = (int) AnimationMath.toPixels(selfLayoutParams.widthValue, dimensionMode, widthSize);
                    } else {
                        desiredWidth = widthSize;
                    }
                    if (heightMode != MeasureSpec.EXACTLY) {
                        desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, heightSize);
                    } else {
                        desiredHeight = heightSize;
                    }
                } else {
                    // An unset width falls back to the value resolved for FlexContainerWidth,
                    // converted against the width spec.
                    if (selfLayoutParams.widthValue == AnimationMath.UNSET) {
                        long containerWidth = ValueResolver.getLong("FlexContainerWidth");
                        desiredWidth = (int) AnimationMath.toPixels(containerWidth, dimensionMode, widthSize);
                    } else {
                        desiredWidth = (int) AnimationMath.toPixels(selfLayoutParams.widthValue, dimensionMode, widthSize);
                    }
                    if (selfLayoutParams.heightValue == AnimationMath.UNSET) {
                        long containerHeight = ValueResolver.getLong("FlexContainerHeight");
                        desiredHeight = (int) AnimationMath.toPixels(containerHeight, dimensionMode, widthSize);

                        if (needsFlexLayout) {
                            // A provisional measured size is set before the helper is asked, so
                            // any read of the measured size during measureContentHeight sees these
                            // values.
                            if (heightWrap || widthDirty || heightDirty) {
                                setMeasuredDimension(desiredWidth, desiredHeight);
                                FlexLayoutHelper helper = FlexLayoutHelper.createForType(alignment);
                                desiredHeight = helper.measureContentHeight(this, desiredHeight);
                            }
                        }

                    } else if (forcedHeight != -1) {
                        desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, forcedHeight);
                    } else if (heightWrap) {
                        if (selfLayoutParams.heightValue != AnimationMath.UNSET) {
                            long heightMetric = AnimationMath.getUnitType(selfLayoutParams.heightValue);
                            if (heightMetric == AnimationMath.PERCENT
                                    || (heightMetric == 0L && this.dimensionMode == AnimationMath.PERCENT)) {
                                // A percentage height under heightWrap uses the display height
                                // when heightScreen is set; otherwise it uses the value resolved
                                // for SegUITemplateHeight with a reference size of 0.
                                if (heightScreen) {
                                    desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, heightMetric, KonyMain.getAppContext(
                                            ).getResources().getDisplayMetrics().heightPixels);
                                } else {
                                    long defaultHeight = ValueResolver.getLong("SegUITemplateHeight");
                                    desiredHeight = (int) AnimationMath.toPixels(defaultHeight,
                                            dimensionMode, 0);
                                }

                            } else {
                                desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, heightSize);
                            }
                        }

                    } else if (widthDirty || heightDirty) {
                        desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, heightSize);
                    } else {
                        desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, widthSize);
                    }

                    // The ba parent's fm() result chooses the reference width. If it is true, the
                    // spec width is divided by this view's LinearLayout weight. Example: spec
                    // width 600 and weight 2 give a reference of 300. If it is false, the parent's
                    // measured width is used.
                    if (parentView instanceof com.solvavo.api.ui.ba) {
                        com.solvavo.api.ui.ba parent = (com.solvavo.api.ui.ba) parentView;
                        if (parent.fm()) {
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) getLayoutParams();
                            int width = (int) (widthSize / lParams.weight);
                            if (selfLayoutParams.widthValue != AnimationMath.UNSET) {
                                desiredWidth = (int) AnimationMath.toPixels(selfLayoutParams.widthValue, dimensionMode, width);
                            }
                            if (selfLayoutParams.heightValue != AnimationMath.UNSET) {
                                desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, width);
                            }
                        } else {
                            int parentWidth = parent.getMeasuredWidth();
                            if (selfLayoutParams.widthValue == AnimationMath.UNSET) {
                                long containerWidth = ValueResolver.getLong("FlexContainerWidth");
                                desiredWidth = (int) AnimationMath.toPixels(containerWidth, dimensionMode, parentWidth);
                            } else {
                                desiredWidth = (int) AnimationMath.toPixels(selfLayoutParams.widthValue, dimensionMode, parentWidth);
                            }
                            if (selfLayoutParams.heightValue == AnimationMath.UNSET) {
                                long containerHeight = ValueResolver.getLong("FlexContainerHeight");
                                desiredHeight = (int) AnimationMath.toPixels(containerHeight, dimensionMode, parentWidth);
                            } else {
                                desiredHeight = (int) AnimationMath.toPixels(selfLayoutParams.heightValue, dimensionMode, parentWidth);
                            }
                        }
                        // Matching parent width
                        if (matchParentWidth || parent.getOrientation() == LinearLayout.VERTICAL) {
                            desiredWidth = widthSize;
                        }
                        // Matching parent height only when the height is fixed
                        if (heightFixed) {
                            if (heightMode == MeasureSpec.EXACTLY) {
                                desiredHeight = heightSize;
                            }
                        }

                    } else {
                        // If this flexlayout is in a non linearlayout parent
                        // Sync the height with any parent that assigned non-wrap
                        // height and we do not have any either forced height or any
                        // height that requires wrap adjustment
                        if (forcedHeight == -1 && !heightWrap) {
                            // The parent's exact height is adopted only when neither a forced
                            // height nor heightWrap asks for something else.
                            if (heightMode == MeasureSpec.EXACTLY) {
                                desiredHeight = heightSize;
                            }
                        }
                    }
                    // Bounds are updated before the layout handler runs so that it sees the new
                    // size and the current left and top.
                    selfLayoutParams.bounds.x = getLeft();
                    selfLayoutParams.bounds.y = getTop();
                    selfLayoutParams.bounds.height = desiredHeight;
                    selfLayoutParams.bounds.width = desiredWidth;
                    // Bounded scroll modes skip the layout handler, because onLayout runs the
                    // helper for them.
                    if (!isBoundedScroll()) {
                        requestChildLayout(null);
                    }
                }

                setMeasuredDimension(desiredWidth, desiredHeight);
                if (KonyMain.mSDKVersion >= 11) {
                    ValueTypes.applyTransform(this, selfLayoutParams.transform, selfLayoutParams.anchorPoint);
                }

            }
        }

        // A change in children clears the map so the block below rebuilds it from the current
        // child order.
        if (childDrawingOrder != null && childrenChanged) {
            childDrawingOrder.clear();
            childrenChanged = false;
        }

        if (childDrawingOrder != null && childDrawingOrder.size() == 0) {
            int childTreeIndex = 0;
            while (childTreeIndex < getChildCount()) {
                View child = getChildAt(childTreeIndex);
                AnimLayoutParams layout = (AnimLayoutParams) child.getLayoutParams();
                // A zIndex of 1 or less shares level 1, so those children keep their tree order
                // among themselves.
                if (layout.zIndex > 1) {
                    SparseIntArray drawingOrder = (SparseIntArray) childDrawingOrder.get(layout.zIndex);
                    if (drawingOrder == null) {
                        drawingOrder = new SparseIntArray();
                    }
                    // Keys are appended as the current size, which keeps each level in tree order:
                    // 0, 1, 2 and so on.
                    drawingOrder.append(drawingOrder.size(), childTreeIndex);
                    childDrawingOrder.put(layout.zIndex, drawingOrder);

                } else {
                    SparseIntArray drawingOrder = (SparseIntArray) childDrawingOrder.get(1);
                    if (drawingOrder == null) {
                        drawingOrder = new SparseIntArray();
                    }
                    drawingOrder.append(drawingOrder.size(), childTreeIndex);
                    childDrawingOrder.put(1, drawingOrder);
                }
                childTreeIndex = childTreeIndex + 1;
            }
        }

        // Wrapped views always lay out their children here, while unwrapped views do so only when
        // needsMeasure is set.
        if ((!noScroll && needsMeasure) || noScroll) {
            FlexLayoutHelper helper = FlexLayoutHelper.createForType(alignment);
            helper.layoutChildren(this);
        }

        // A wrapped view's final size comes from its content, which overrides any size set earlier
        // in this pass.
        if (noScroll) {
            measureWrapContent();
        }
    }

    @Override
    public final boolean isReady() {
        // True only after markFlexLayout has been called.
        return needsFlexLayout;
    }

    public final boolean isClipToBounds() {
        return clipToBounds;
    }

    public final void syncScrollPosition() {
        // Only wrapped views are synced, and this view's own scroll offsets are what get kept.
        // Orientation 2 in mode 1 jumps to a Y of this view's measured height; otherwise X is kept
        // and Y set to 0. Orientation 1 in mode 3 jumps to the measured width; otherwise Y is kept
        // and X set to 0.
        if (scrollWrapped) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            if (scrollOrientation == 2) {
                if (scrollMode == 1) {
                    scrollContainer.scrollToXY(0, this.getMeasuredHeight());
                } else {
                    scrollContainer.scrollToXY(scrollX, 0);
                }
            } else if (scrollOrientation == 1) {
                if (scrollMode == 3) {
                    scrollContainer.scrollToXY(this.getMeasuredWidth(), 0);
                } else {
                    scrollContainer.scrollToXY(0,scrollY);
                }
            }
        }
    }

    public final AnimLayoutParams getSelfLayoutParams() {
        return selfLayoutParams;
    }

    public final boolean isBoundedScroll() {
        // Modes 1 and 3 are the ones setScrollMode produces when modelToView is true.
        if (scrollMode == 1 || scrollMode == 3) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Undoes showRefreshIndicator: the view is removed, the drawing order is cleared so it is
     * rebuilt without the indicator, and the XP counter is decremented. It does nothing when there
     * is no indicator.
     */
    public final void removeRefreshIndicator() {
        if (refreshIndicator != null) {
            removeView(refreshIndicator);
            refreshIndicator = null;
            childDrawingOrder.clear();
            qo.lN().XP--;
        }
    }

    @Override
    public final boolean post(Runnable action) {
        boolean post;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (action != null && !isAttachedToWindow()) {
                mHandler = new Handler();
                post = mHandler.post(action);
            } else {
                post = super.post(action);
            }
        }else {
            post = super.post(action);
        }
        return post;
    }

    @Override
    public final void setScrollable(boolean enabled) {
        // The change check keeps a repeated disable from overwriting the saved orientation with 4.
        // Example: orientation 2, disable gives 4 with 2 saved, and enable restores 2.
        if (this.scrollable != enabled) {
            this.scrollable = enabled;
            if (!this.scrollable) {
                savedScrollOrientation = scrollOrientation;
                scrollOrientation = 4;
                if (scrollContainer != null) {
                    scrollContainer.setScrollOrientation(scrollOrientation);
                }
            } else {
                scrollOrientation = savedScrollOrientation;
                if (scrollContainer != null) {
                    scrollContainer.setScrollOrientation(scrollOrientation);
                }
            }
        }

    }

    @Override
    public final void setHorizontalScrollBar(boolean visible) {
        // Stored for a later wrapper; getScrollContainer enables only the bars whose flags are
        // set.
        this.horizontalScrollBar = visible;
        if (scrollContainer != null) {
            scrollContainer.setHorizontalScrollBarEnabled(horizontalScrollBar);
        }
    }

    @Override
    public final void setVerticalScrollBar(boolean visible) {
        this.verticalScrollBar = visible;
        if (scrollContainer != null) {
            scrollContainer.setVerticalScrollBarEnabled(verticalScrollBar);
        }
    }

    /**
     * Does nothing; scrolling direction is controlled through setScrollOrientation.
     */
    @Override
    public final void setOrientation(int orientation) {

    }

    /**
     * Acts only under LinearLayout params. When wrapped, the weight goes to containerLayoutParams
     * and takes effect when those params are next set on the wrapper, as getScrollContainer and
     * setMargins2 do.
     */
    public final void setWeight(float weight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            if (scrollWrapped) {
                containerLayoutParams.width = 0;
                containerLayoutParams.weight = weight;
            } else {
                layoutParams.width = 0;
                layoutParams.weight = weight;
                setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public final void setNestedScroll(boolean nested) {
        // Stored so that getScrollContainer can copy it, and also forwarded to an existing
        // wrapper.
        this.nestedScroll = nested;
        if (scrollContainer != null) {
            scrollContainer.setNestedScroll(nestedScroll);
        }

    }

    @Override
    public final void setScrollWrapped(boolean wrapped) {
        scrollWrapped = wrapped;
    }

    @Override
    public final void setFadingEdge(boolean fadingEdge) {
        // The same value is used for both axes, and a wrapper created later receives it through
        // getScrollContainer.
        this.fadingEdgeEnabled = fadingEdge;
        if (scrollContainer != null) {
            scrollContainer.setHorizontalFadingEdgeEnabled(fadingEdgeEnabled);
            scrollContainer.setVerticalFadingEdgeEnabled(fadingEdgeEnabled);
        }

    }


    /**
     * Read only in onMeasure under a parent of type ba, where it makes the width equal the spec
     * width.
     */
    public final void setMatchParentWidth(boolean flag) {
        this.matchParentWidth = flag;
    }

    /**
     * Makes setMinHeight effective and lets onMeasure under a ba parent adopt an EXACTLY height
     * spec.
     */
    public final void setFixedHeight(boolean fix) {
        this.heightFixed = fix;
    }
}
