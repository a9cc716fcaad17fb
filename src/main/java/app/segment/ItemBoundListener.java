package app.segment;

/**
 * Told when the grid lays out the item at a position.
 */
public interface ItemBoundListener {
    void onItemBound(int position);
}
