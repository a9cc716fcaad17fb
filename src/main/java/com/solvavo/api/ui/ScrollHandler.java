/*
 * Animates a ScrollContainer's scrolling one step per message. Each step advances the container's
 * scroller and moves the content by the change in y since the previous step. The previous y
 * travels in arg1, so a chain started with sendEmptyMessage begins at 0, which matches startScroll
 * from y 0. The handler reads and writes the container's scroll flags directly. When a targeted
 * scroll or a bounce finishes, it reports the entry at selectedIndex to the selection listener.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler {

    private ScrollContainer listView;

    ScrollHandler(ScrollContainer listView) {
        this.listView = listView;

    }

    // 1729: fling step, 1730: scroll towards the target in arg2,
    // 1731 and 1732: the two halves of the bounce animation
    @Override
    public final void handleMessage(Message msg) {
        // Advancing the scroller first makes getCurrY reflect elapsed time for whichever case runs
        // below.
        this.listView.scroller.computeScrollOffset();

        if (msg.what == 1729) {
            int prevY = msg.arg1;
            int currY = this.listView.scroller.getCurrY();
            int deltaY = currY - prevY;
            // scrolledDistance adds up absolute movement, whichever direction the content moves.
            this.listView.scrolledDistance += Math.abs(deltaY);
            this.listView.scrollContent(deltaY);

            int finalY = this.listView.scroller.getFinalY();
            // A stop request ends the fling without calling finishScroll or queuing another step.
            if (this.listView.stopRequested) {
                this.listView.setFlinging(false);
                this.listView.scrolling = false;
            } else if (finalY == currY) {
                this.listView.finishScroll();
            } else {
                // If either direction flag is set before the fling lands, the fling gives way to
                // the bounce, whose first half runs over bounceDistance.
                if (this.listView.scrollingForward || this.listView.scrollingBackward) {
                    this.listView.scroller.startScroll(0, 0, 0, this.listView.bounceDistance);
                    this.listView.handler.sendEmptyMessage(1731);
                } else {
                    // Steps are sent without delay, so they repeat as fast as the queue delivers
                    // them until the scroller reaches its final y.
                    Message m = Message.obtain();
                    m.what = 1729;
                    m.arg1 = currY;
                    this.listView.handler.sendMessage(m);
                }
            }
        } else if (msg.what == 1730) {
            int prevY = msg.arg1;
            int targetY = msg.arg2;
            int currY = this.listView.scroller.getCurrY();
            int deltaY = currY - prevY;

            this.listView.scrolledDistance += Math.abs(deltaY);

            // With direction 1037 the content moves opposite to the scroller's change in y.
            if (this.listView.direction == 1037) {
                deltaY = -deltaY;
            }

            this.listView.scrollContent(deltaY);
            // Example: with targetY 300, a step at y 280 queues another step from 280; a step that
            // reaches 300 or beyond ends the scroll.
            if (currY < targetY) {
                Message m = Message.obtain();
                m.what = 1730;
                m.arg1 = currY;
                m.arg2 = targetY;
                this.listView.handler.sendMessage(m);
                return;
            }

            // getEntry indexes the raw item list, so selectedIndex is used without the two-row
            // padding offset.
            this.listView.setScrollDirection(-1);
            this.listView.scrolling = false;
            this.listView.onScrollEnd();

            if (null != listView.selectionListener) {
                listView.selectionListener.onSelect(listView, this.listView.adapter.getEntry(this.listView.selectedIndex));
            }
        } else if (msg.what == 1731) {
            int prevY = msg.arg1;
            int currY = this.listView.scroller.getCurrY();
            int deltaY = currY - prevY;
            // In the first half the content moves by +delta when scrolling forward and by -delta
            // when scrolling backward; with neither flag set it does not move.
            if (this.listView.scrollingForward) {
                this.listView.moveContent(deltaY);
            } else if (this.listView.scrollingBackward) {
                this.listView.moveContent(-deltaY);
            }

            if (currY < this.listView.scroller.getFinalY()) {
                Message m = Message.obtain();
                m.what = 1731;
                m.arg1 = currY;
                this.listView.handler.sendMessage(m);
            } else {
                // The second half restarts the scroller from 0 over the same bounceDistance.
                this.listView.scroller.startScroll(0, 0, 0, this.listView.bounceDistance);
                this.listView.handler.sendEmptyMessage(1732);
            }
        } else if (msg.what == 1732) {
            int prevY = msg.arg1;
            int currY = this.listView.scroller.getCurrY();
            int deltaY = currY - prevY;
            // The signs are the reverse of the first half, so the content moves back the way it
            // came.
            if (this.listView.scrollingForward) {
                deltaY = -deltaY;
                this.listView.moveContent(deltaY);
            } else if (this.listView.scrollingBackward) {
                this.listView.moveContent(deltaY);
            }

            if (currY < this.listView.scroller.getFinalY()) {
                Message m = Message.obtain();
                m.what = 1732;
                m.arg1 = currY;
                this.listView.handler.sendMessage(m);
            } else {
                // Only the end of the second half clears bouncing, overscrolling, scrolling and
                // flinging together.
                this.listView.setBouncing(false);
                this.listView.setOverscrolling(false);
                this.listView.scrolling = false;
                this.listView.setFlinging(false);
                this.listView.onScrollEnd();
                if (null != listView.selectionListener) {
                    listView.selectionListener.onSelect(listView, this.listView.adapter.getEntry(this.listView.selectedIndex));
                }
            }
        }

    }
}
