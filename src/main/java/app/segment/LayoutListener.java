package app.segment;

/** Told when a FlexLayout has placed its children. */
public interface LayoutListener {
    void onLayoutComplete();
}
