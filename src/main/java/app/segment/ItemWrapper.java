/*
 * Holder placed in section item vectors around each SegmentItem.
 */
package app.segment;

public final class ItemWrapper {
   public SegmentItem item;

   public ItemWrapper(SegmentItem item) {
      this.item = item;
   }
}
