/*
 * Optional header and footer items plus a Vector of ItemWrapper rows, which both constructors
 * leave null.
 */
package app.segment;

import java.util.Vector;

public final class SectionData {
   public SegmentItem header;
   public SegmentItem footer;
   public Vector items;

   public SectionData() {
   }

   public SectionData(SegmentItem header) {
      this.header = header;
   }
}
