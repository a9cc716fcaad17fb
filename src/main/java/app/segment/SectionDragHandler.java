/*
 * Turns drags past either end of a segment's list into a reveal of a header or footer.
 * onTouchEvent measures each move along the scroll axis and passes it to pullStart or pullEnd.
 * These grow the revealed amount through the view and switch states as that amount crosses the
 * header's or footer's size. release, on finger up or cancel, notifies the view and returns the
 * side to idle. Both sides share one revealed counter, and the start side is checked first.
 */
package app.segment;

import android.view.MotionEvent;

/**
 * Pull-to-reveal of a segment: a drag past the start (or end) of the list reveals the header (or
 * footer) view by the dragged amount. Start states: 0 idle, 1 pulling (first view), 2 pulled past
 * its size (second view, "release"); end states 4, 5, 6 the same for the footer. Releasing in
 * state 2 (6) tells the owner through reset (invalidateLayout); the view then collapses.
 */
public final class SectionDragHandler {
    private final SegmentRecyclerView view;
    /** The grid's orientation: 2 scrolls vertically, 1 horizontally. */
    private final int orientation;
    /**
     * Package-visible header and footer sizes; startSize and endSize pick height or width from the
     * orientation, and that size is the threshold for the release state.
     */
    int topWidth;
    int topHeight;
    int bottomWidth;
    int bottomHeight;
    private int startState;
    private int endState = 4;
    /**
     * Pixels revealed so far on whichever side is active; returning a side to idle through
     * setAnchorStart(0) or setAnchorEnd(4) clears it.
     */
    private int revealed;
    private float lastX;
    private float lastY;

    SectionDragHandler(SegmentRecyclerView view, int orientation) {
        this.view = view;
        this.orientation = orientation;
    }

    void setAnchorStart(int state) {
        startState = state;
        if (state == 0) {
            revealed = 0;
        }
    }

    void setAnchorEnd(int state) {
        endState = state;
        if (state == 4) {
            revealed = 0;
        }
    }

    /** True while a header or footer is being revealed; the list does not scroll then. */
    boolean isActive() {
        return startState != 0 || endState != 4;
    }

    /**
     * Keeps the down position when the gesture is intercepted too, so the first move delta in
     * onTouchEvent is measured from where the finger landed.
     */
    void interceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
    }

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Movement since the previous event along the scroll axis, positive when moving
                // down or right: lastY 100 and y 130 give 30.
                int delta = (int) (orientation == 2 ? event.getY() - lastY : event.getX() - lastX);
                lastX = event.getX();
                lastY = event.getY();
                // A start reveal in progress gets every delta, negative ones included, so it can
                // shrink. A new one begins only on a forward drag with a sized header while
                // atStart holds. The end side mirrors this on a backward drag, with the delta
                // negated so that pulling counts as positive.
                if (startState != 0 || (delta > 0 && startSize() > 0 && atStart())) {
                    pullStart(delta);
                } else if (endState != 4 || (delta < 0 && endSize() > 0 && atEnd())) {
                    pullEnd(-delta);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
    }

    private int startSize() {
        return orientation == 2 ? topHeight : topWidth;
    }

    private int endSize() {
        return orientation == 2 ? bottomHeight : bottomWidth;
    }

    private boolean atStart() {
        return view.getChildCount() > 0 && (orientation == 2 ? view.isLoaded() : view.isLayoutAnimating());
    }

    private boolean atEnd() {
        return view.getChildCount() > 0 && (orientation == 2 ? view.isEmpty() : view.isScrollEnabled());
    }

    private void pullStart(int delta) {
        // Clamps a backward drag so revealed cannot drop below zero: revealed 20 and delta -50
        // give -20. A delta of 0 changes nothing and keeps the state.
        delta = Math.max(delta, -revealed);
        if (delta == 0) {
            return;
        }
        if (startState == 0) {
            startState = 1;
            view.setStartOffset(1);
        }
        revealed += delta;
        if (orientation == 2) {
            // The view gets this move's delta, not the running total.
            view.setMinItemSize(delta);
        } else {
            view.setItemSpacing(delta);
        }
        // Crossing the size toggles between pulling and release. With a header of 80, revealed
        // going from 70 to 85 enters state 2, and a drag back to 75 returns to state 1.
        if (startState == 1 && revealed >= startSize()) {
            startState = 2;
            view.setStartOffset(2);
        } else if (startState == 2 && revealed < startSize()) {
            startState = 1;
            view.setStartOffset(1);
        }
    }

    private void pullEnd(int delta) {
        delta = Math.max(delta, -revealed);
        if (delta == 0) {
            return;
        }
        if (endState == 4) {
            endState = 5;
            view.setEndOffset(5);
        }
        revealed += delta;
        if (orientation == 2) {
            view.setMaxItemSize(delta);
        } else {
            view.setRowSpacing(delta);
        }
        // Same threshold rule as the start side, using the footer size and states 5 and 6.
        if (endState == 5 && revealed >= endSize()) {
            endState = 6;
            view.setEndOffset(6);
        } else if (endState == 6 && revealed < endSize()) {
            endState = 5;
            view.setEndOffset(5);
        }
    }

    /**
     * Only one side is finished per release, the start side first. In the release state the view's
     * reset or invalidateLayout runs before prepareUpdate or finishUpdate; the side is then set to
     * idle, which also clears revealed.
     */
    private void release() {
        if (startState != 0) {
            if (startState == 2) {
                view.reset();
            }
            view.prepareUpdate();
            setAnchorStart(0);
        } else if (endState != 4) {
            if (endState == 6) {
                view.invalidateLayout();
            }
            view.finishUpdate();
            setAnchorEnd(4);
        }
    }
}
