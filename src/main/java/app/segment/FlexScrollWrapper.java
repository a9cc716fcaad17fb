/*
 * Scrolls a FlexLayout's content by moving the wrapper's own scroll position over its first child,
 * which is measured unconstrained and laid out at its full size. Drags, smoothScrollTo through the
 * OverScroller and computeScroll all end in scrollTo, which clamps both axes to 0..child size
 * minus wrapper size. onScrollChanged forwards each change to the layout's scrollCallback.
 * Interception and onTouchEvent share one tracker, and interception passes each event to the
 * layout's touchListener first.
 */
package app.segment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * The scroll wrapper of a FlexLayout (child 0): scrolls the layout's content along the scroll
 * orientation (1 horizontal, 2 vertical, 3 both, 4 none) by drag, scrollTo and smoothScrollTo, and
 * reports the scroll to the layout's ScrollCallback.
 */
public class FlexScrollWrapper extends FrameLayout {
    private final FlexLayout layout;
    private final OverScroller scroller;
    private final int touchSlop;
    /**
     * Defaults to 1, horizontal only, until setScrollOrientation changes it.
     */
    private int scrollOrientation = 1;
    /**
     * Set once a move passes the touch slop on a scrolling axis, and cleared on up, cancel or a
     * new down.
     */
    private boolean dragging;
    private float lastX;
    private float lastY;
    /**
     * The down point is used to measure the slop; the last point is used for the delta of each
     * move.
     */
    private float downX;
    private float downY;

    public FlexScrollWrapper(FlexLayout layout, Context context) {
        super(context);
        this.layout = layout;
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollOrientation(int orientation) {
        scrollOrientation = orientation;
    }

    public void setNestedScroll(boolean nested) {
        setNestedScrollingEnabled(nested);
    }

    public void setClipping(boolean clip) {
        setClipChildren(clip);
        setClipToPadding(clip);
    }

    public void scrollToXY(int x, int y) {
        scrollTo(x, y);
    }

    private boolean scrollsX() {
        return scrollOrientation == 1 || scrollOrientation == 3;
    }

    private boolean scrollsY() {
        return scrollOrientation == 2 || scrollOrientation == 3;
    }

    private int maxScrollX() {
        // Example: a child 1200 wide in a wrapper 400 wide allows 800; a child narrower than the
        // wrapper allows 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - getMeasuredWidth());
    }

    private int maxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The viewport size is set first: the content is never smaller than it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Only child 0 is measured, and it is unconstrained on both axes, so it takes its natural
        // size even along an axis that does not scroll.
        if (getChildCount() > 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            getChildAt(0).measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Clamps the current offset again, since a child that shrank can leave the offset past the
        // new maximum.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Both axes are clamped whatever the orientation; the orientation only limits drags.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    public final void smoothScrollTo(int x, int y) {
        // Any running scroll is stopped so the new one starts from the current position;
        // startScroll takes distances, hence the subtraction.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current point and asks for another frame until
        // computeScrollOffset reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (layout.scrollCallback != null) {
            layout.scrollCallback.onScrolling(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (layout.touchListener != null) {
            layout.touchListener.trackTouch(event);
        }
        // The wrapper takes the gesture once the tracker reports a drag; the touch listener sees
        // every intercepted event either way.
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Returning true keeps the rest of the gesture coming here, for every orientation except
        // 4.
        return scrollOrientation != 4;
    }

    /** Follows a drag; true while the wrapper owns it. */
    private boolean track(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move becomes a drag only past the slop on an axis that scrolls. Example: with
                // a slop of 8 and vertical scrolling only, 20 px sideways and 3 px down stays a
                // non-drag. The parent is then told not to intercept, and onScrollStart gets the
                // offset before any drag movement.
                if (!dragging && (scrollsX() && Math.abs(x - downX) > touchSlop || scrollsY() && Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (layout.scrollCallback != null) {
                        layout.scrollCallback.onScrollStart(getScrollX(), getScrollY());
                    }
                }
                if (dragging) {
                    // The delta is last minus current, so a finger moving up by 10 px raises
                    // scrollY by 10; the int cast drops each move's fraction.
                    scrollTo(getScrollX() + (scrollsX() ? (int) (lastX - x) : 0), getScrollY() + (scrollsY() ? (int) (lastY - y) : 0));
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that became a drag reports onScrollEnd; taps report nothing.
                if (dragging && layout.scrollCallback != null) {
                    layout.scrollCallback.onScrollEnd(getScrollX(), getScrollY());
                }
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }
}
