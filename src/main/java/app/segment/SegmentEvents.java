package app.segment;

/**
 * Scroll event names sent to a segment's event sink.
 */
public final class SegmentEvents {
    public static final String SCROLL_START = "onScrollStart";
    public static final String SCROLLING = "onScrolling";
    public static final String SCROLL_END = "onScrollEnd";

    private SegmentEvents() {
    }
}
