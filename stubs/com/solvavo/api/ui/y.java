/*
 * Stand-in for the app platform's flex-container contract (runtime type y): what the host's flex
 * widget calls on its native container (FlexLayout).
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.segment.AnimLayoutParams;
import app.segment.ScrollCallback;

public interface y {
    void setAlignment(int alignment);

    void setScrollOrientation(int orientation);

    void setScrollOffsets(long x, long y, boolean smooth);

    void addViewAt(View view, int position);

    void addViewAtWithParams(View view, int position, ViewGroup.LayoutParams params);

    void addViewWithParams(View view, ViewGroup.LayoutParams params);

    void setSelfLayoutParams(AnimLayoutParams params);

    void setScrollCallback(ScrollCallback callback);

    void scrollToXY(int x, int y);

    void addChild(View child);

    ViewGroup getSelfView();

    void scrollToStart();

    void scrollToEnd();

    ViewGroup getScrollContainer();

    void removeChild(View child);

    void setDimensionMode(long dimensionMode);

    void setScrollable(boolean enabled);

    void setHorizontalScrollBar(boolean visible);

    void setVerticalScrollBar(boolean visible);

    void setOrientation(int orientation);

    void setNestedScroll(boolean nested);

    void setScrollWrapped(boolean wrapped);

    void setFadingEdge(boolean fadingEdge);
}
