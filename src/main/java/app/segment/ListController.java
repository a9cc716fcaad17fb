/*
 * Contract for a list's start and end offsets, item size limits and spacing. It also covers reset,
 * layout invalidation and update hooks, plus queries for selection, loading, emptiness, scrolling
 * and the first, last and total indices.
 */
package app.segment;

public interface ListController {

    public void setStartOffset(int startOffset);
    public void setEndOffset(int endOffset);
    public void setMinItemSize(int minItemSize);
    public void setMaxItemSize(int maxItemSize);
    public void setItemSpacing(int itemSpacing);
    public void setRowSpacing(int rowSpacing);
    public void reset();
    public void invalidateLayout();
    public int getSelectedIndex();
    public void prepareUpdate();
    public void finishUpdate();
    public boolean isLayoutAnimating();
    public boolean isScrollEnabled();
    public boolean isLoaded();
    public boolean isEmpty();
    public int getFirstIndex();
    public int getLastIndex();
    public int getCount();

}
