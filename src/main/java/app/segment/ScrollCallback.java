package app.segment;

/** Receives the scroll events of a FlexLayout's scroll wrapper (content offsets in pixels). */
public interface ScrollCallback {
    void onScrollStart(int x, int y);

    void onScrolling(int x, int y);

    void onScrollEnd(int x, int y);
}
