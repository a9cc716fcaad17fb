/*
 * Stand-in for the app platform's picker list view (runtime type ScrollContainer): a list of ListEntry rows of
 * equal height (ItemAdapter, framework TextView rows) whose scroll animation runs in a ScrollHandler. The middle row
 * of the view is the selected one: in padded mode (1985) two blank rows lead, so at scroll offset 0 item 0 is
 * selected, and each row scrolled (its height and divider) selects the next item.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

public class ScrollContainer extends ListView {
    int viewMode;
    TextStyle textStyle;
    Scroller scroller;
    Handler handler;
    ItemAdapter adapter;
    int selectedIndex;
    SelectionListener selectionListener;
    int scrolledDistance;
    int bounceDistance = ValueList.toPixels(30);
    int direction = -1;
    boolean stopRequested;
    boolean scrolling;
    boolean scrollingForward;
    boolean scrollingBackward;
    boolean flinging;
    boolean bouncing;
    boolean overscrolling;
    private int offset;

    /** viewMode 1984 plain (fewer than 5 entries pad), 1985 padded. */
    public ScrollContainer(Context context, ArrayList entries, int viewMode, TextStyle textStyle) {
        super(context);
        this.viewMode = viewMode;
        this.textStyle = textStyle;
        scroller = new Scroller(context);
        handler = new ScrollHandler(this);
        adapter = new ItemAdapter(this, context, android.R.layout.simple_list_item_1, entries);
        setAdapter(adapter);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Scrolls until the item at index is the selected (middle) row; the listener then gets it. */
    public void scrollToItem(int index) {
        int distance = index * rowHeight() - offset;
        setScrollDirection(distance < 0 ? 1037 : 1036);
        scrolling = true;
        scroller.startScroll(0, 0, 0, Math.abs(distance));
        handler.sendMessage(Message.obtain(handler, 1730, 0, Math.abs(distance)));
    }

    /** Flings the rows; a fling past the first or last row bounces back, then the row it settles on is selected. */
    @Override
    public void fling(int velocityY) {
        setFlinging(true);
        scrolling = true;
        scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        handler.sendEmptyMessage(1729);
    }

    static void setViewMode(ScrollContainer owner, int mode) {
        owner.viewMode = mode;
    }

    static void applyTextStyle(ScrollContainer owner, TextView row, TextStyle style) {
        row.setGravity(Gravity.CENTER);
        if (style != null) {
            row.setTextColor(style.color);
            row.setTextSize(style.textSize);
            row.setTypeface(style.typeface != null ? style.typeface : Typeface.DEFAULT, style.style);
        }
    }

    /** A row's height and the divider below it, as laid out. */
    int rowHeight() {
        return getChildAt(0).getHeight() + getDividerHeight();
    }

    /** Scrolls the rows, keeping the offset between the first and the last item. */
    void scrollContent(int dy) {
        int end = (adapter.items.size() - 1) * rowHeight();
        if (flinging) {
            scrollingBackward = offset + dy < 0;
            scrollingForward = offset + dy > end;
        }
        dy = Math.max(-offset, Math.min(end - offset, dy));
        offset += dy;
        scrollListBy(dy);
    }

    /** Moves the rows for a bounce, leaving the scroll offset. */
    void moveContent(int dy) {
        setTranslationY(getTranslationY() - dy);
    }

    /** A fling has run out: settle on a row and report it. */
    void finishScroll() {
        setFlinging(false);
        scrolling = false;
        onScrollEnd();
        if (selectionListener != null) {
            selectionListener.onSelect(this, adapter.getEntry(selectedIndex));
        }
    }

    /** Snaps to the nearest row and selects its item. */
    void onScrollEnd() {
        int count = adapter.items.size();
        selectedIndex = Math.max(0, Math.min(count - 1, Math.round(offset / (float) rowHeight())));
        scrollContent(selectedIndex * rowHeight() - offset);
    }

    void setFlinging(boolean value) {
        flinging = value;
    }

    void setBouncing(boolean value) {
        bouncing = value;
    }

    void setOverscrolling(boolean value) {
        overscrolling = value;
    }

    /** 1036 forward, 1037 reverse, -1 none. */
    void setScrollDirection(int value) {
        direction = value;
    }
}
