/*
 * Callbacks for dragging one item from index to toIndex under a mode.
 */
package app.segment;

public interface DragHandler {

    public boolean hasDragAt(int index);
    public int getDragState();
    public void onDragMove(int index, int toIndex, int mode);
    public void onDragEnd(int index, int toIndex, int mode);

}
