package app.segment;

/**
 * Touch event names sent to a segment's event sink.
 */
public final class ScrollEvents {
    /** The finger left the segment after a scroll. */
    public static final String CLICK = "onTouchReleased";

    private ScrollEvents() {
    }
}
