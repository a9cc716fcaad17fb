package app.segment;

/**
 * Layout manager of a flex list: scroll orientation (2 vertical, 3 horizontal), viewport and edge queries.
 */
public abstract class FlexLayoutManager extends BaseLayoutManager {
    public int scrollOrientation;

    public abstract void setViewportSize(int width, int height);

    public abstract boolean canScrollUp();

    public abstract boolean canScrollDown();

    public abstract boolean canScrollLeft();

    public abstract boolean canScrollRight();
}
