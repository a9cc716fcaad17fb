package app.segment;

/** Lays out a flex child's own content once its size and position are known. */
public interface LayoutHandler {
    void doLayout();
}
