package app.segment;

/**
 * The owner of a segment's pull-to-reveal views: whether each end reveals one, and the touch,
 * release (reset) and push (invalidate) notices.
 */
public interface ScrollEventListener {
    void onTouchDown();

    void onResetLayout();

    void onInvalidate();

    boolean isTopEnabled();

    boolean isBottomEnabled();
}
