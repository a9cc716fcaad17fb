/*
 * Holds a layout, a scroll wrapper and a target view, so that running it later calls
 * FlexLayout.scrollToView with them and the scroll happens when the runnable executes.
 */
package app.segment;

import android.view.View;

/** A posted (smooth) scrollToChild: scrolls the wrapper to the child. */
final class ScrollToViewRunnable implements Runnable {
    private final FlexLayout layout;
    private final FlexScrollWrapper container;
    private final View target;

    ScrollToViewRunnable(FlexLayout layout, FlexScrollWrapper container, View target) {
        this.layout = layout;
        this.container = container;
        this.target = target;
    }

    @Override
    public void run() {
        layout.scrollToView(container, target);
    }
}
