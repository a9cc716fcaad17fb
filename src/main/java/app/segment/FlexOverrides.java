package app.segment;

/** The sizes and edges a flex child ended up with, in pixels. */
public class FlexOverrides {
    public long width;
    public long height;
    public long minWidth;
    public long maxWidth;
    public long minHeight;
    public long maxHeight;
    public long left;
    public long top;
    public long right;
    public long bottom;
    public long centerX;
    public long centerY;
}
