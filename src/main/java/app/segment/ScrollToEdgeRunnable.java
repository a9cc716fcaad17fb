package app.segment;

/** A posted (smooth) scrollToPosition: scrolls the wrapper to its far edge. */
final class ScrollToEdgeRunnable implements Runnable {
    private final FlexLayout layout;
    private final FlexScrollWrapper container;
    private final int position;

    ScrollToEdgeRunnable(FlexLayout layout, FlexScrollWrapper container, int position) {
        this.layout = layout;
        this.container = container;
        this.position = position;
    }

    @Override
    public void run() {
        layout.scrollToEdge(container, position);
    }
}
