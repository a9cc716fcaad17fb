package app.segment;

/**
 * Told when a grid scroll crosses its start or end bounds (axis 0 horizontal, 1 vertical).
 */
public interface ScrollListener {
    void onScrollStart(int axis);

    void onScrollEnd(int axis);
}
