package app.segment;

/**
 * Told before the grid lays out its items, and once it has its anchor.
 */
public interface LayoutCallback {
    void onPreLayout(SegmentGridLayoutManager layoutManager);

    void onAnchorResolved(SegmentGridLayoutManager layoutManager);
}
