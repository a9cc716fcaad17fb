package app.segment;

/** Position, size (or measure spec) and margins computed for a flex child. */
public class MeasuredBounds {
    public int x;
    public int y;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
}
