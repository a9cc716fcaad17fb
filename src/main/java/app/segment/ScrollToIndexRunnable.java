package app.segment;

/** A posted (smooth) scrollToIndex: scrolls the wrapper back to the start. */
final class ScrollToIndexRunnable implements Runnable {
    private final FlexLayout layout;
    private final FlexScrollWrapper container;
    private final int position;

    ScrollToIndexRunnable(FlexLayout layout, FlexScrollWrapper container, int position) {
        this.layout = layout;
        this.container = container;
        this.position = position;
    }

    @Override
    public void run() {
        layout.scrollToOffset(container, position);
    }
}
