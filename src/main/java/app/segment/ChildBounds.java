package app.segment;

/**
 * Bounds of one grid item: its edges, its extent along the scroll axis (size) and across it
 * (otherSize), its centring margin and spreading gap in its lane, the lane's depth (bandSize) and
 * the cross offset at the lane's end (crossStart).
 */
final class ChildBounds {
    int left;
    int top;
    int right;
    int bottom;
    int size;
    int otherSize;
    int margin;
    int gap;
    int bandSize;
    int crossStart;
}
