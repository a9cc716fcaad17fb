/*
 * Holds a segment's sections and translates between flat adapter positions and (section, row)
 * paths. In sectioned mode each section occupies, in order, its header if present, then its items,
 * then its footer if present. Otherwise only items count, and indexOf and toSectionPath look only
 * at section 0. findItem, indexOf, toSectionPath and getFlatPosition all walk the sections with
 * the same running slot count, so they agree with one another. Every section's items Vector must
 * be non-null before counting or lookup, since the counts call size() on it.
 */
package app.segment;

import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.ValueList;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class SegmentData {
   private Vector sections;
   public LinkedHashMap idMap;
   public ValueList headerWidget;
   public ValueList footerWidget;
   public ValueList defaultSkin;
   public ValueList rowFooterWidget;
   /**
    * Cached total written by updateItemCount; getItemCount recomputes it instead of reading this
    * field.
    */
   private int itemCount = 0;
   public boolean sectioned = false;
   public boolean rowSelectable = false;
   public boolean reverseOrder = false;
   /**
    * -1 means no selection; ScrollHandler writes both this and selectedRow.
    */
   public int selectedSection = -1;
   public int selectedRow = -1;
   public SegmentItem selectedItem = null;
   public LuaTable segmentTable = null;
   public LuaTable itemsTable = null;
   public int offset = 0;
   /**
    * Copied from offset during construction, so it starts at 0.
    */
   public int initialOffset;
   /**
    * In applyLayout, 1 stretches the width and 2 stretches the height; other values do nothing.
    */
   public int layout;
   public int viewType;

   static {
      Boolean.valueOf(true);
      Boolean.valueOf(false);
   }

   public SegmentData(Vector sections) {
      this.initialOffset = this.offset;
      this.layout = 1;
      this.viewType = 1;
      this.sections = sections;
      this.idMap = new LinkedHashMap();
   }

   /**
    * Matches by reference to the wrapped item, not equals. A null item gives -1 without touching
    * items.
    */
   public static int indexOfItem(Vector items, SegmentItem item) {
      int index = -1;
      if(item != null) {
         index = 0;

         for(int size = items.size(); index < size; ++index) {
            if(((ItemWrapper)items.get(index)).item == item) {
               return index;
            }
         }

         index = -1;
      }

      return index;
   }

   /**
    * With replace, the element at position is removed and the wrapper inserted in its place, or
    * appended if position is out of range. Otherwise mode 0 appends, mode 1 prepends and any other
    * mode does nothing.
    */
   private void insertItem(Vector items, int position, ItemWrapper wrapper, boolean replace, int mode) {
      if(replace) {
         removeAt(items, position);
         if(position >= 0 && position <= items.size()) {
            items.add(position, wrapper);
         } else {
            items.add(wrapper);
         }
      } else if(mode == 0) {
         items.add(items.size(), wrapper);
      } else if(mode == 1) {
         items.add(0, wrapper);
      }

   }

   /**
    * Out-of-range positions are ignored instead of throwing.
    */
   private static void removeAt(Vector items, int position) {
      if(position >= 0 && position <= items.size() - 1) {
         items.remove(position);
      }

   }

   /**
    * Subtracts each section's slot count until the position falls inside one. Example: section A
    * has a header, 2 items and a footer (4 slots), and B has a header and 1 item. Position 3 is
    * A's footer, and position 5 becomes 1 in B, which is B's only item.
    */
   private SegmentItem findItem(int position) {
      if(this.sectioned) {
         int sectionCount = this.sections.size();
         int sectionIndex = 0;

         while(sectionIndex < sectionCount) {
            SectionData section = (SectionData)this.sections.get(sectionIndex);
            Vector items = section.items;
            int withHeader = items.size() + (section.header == null?0:1);
            int total = withHeader + (section.footer == null?0:1);
            if(position < total) {
               return position == 0 && section.header != null?section.header:(position == --total && section.footer != null?section.footer:((ItemWrapper)items.get(position - (section.header == null?0:1))).item);
            }

            position -= total;
            ++sectionIndex;
         }

         return null;
      } else {
         // Without sectioning, positions run straight through every section's items with no header
         // or footer slots.
         int sectionCount = this.sections.size();

         for(int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
            Vector items = ((SectionData)this.sections.get(sectionIndex)).items;
            if(position < items.size()) {
               return ((ItemWrapper)items.get(position)).item;
            }

            position -= items.size();
         }

         return null;
      }
   }

   /**
    * Counts every section with a non-null header; used for the sectioned totals.
    */
   private int countLeadingHeaders() {
      int size = this.sections.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         if(((SectionData)this.sections.get(i)).header != null) {
            ++count;
         }
      }

      return count;
   }

   private int countTrailingFooters() {
      int size = this.sections.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         if(((SectionData)this.sections.get(i)).footer != null) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns null for negative indices or a null or empty items list; an itemIndex past the list
    * still makes Vector.get throw.
    */
   private ItemWrapper itemAt(int sectionIndex, int itemIndex) {
      ItemWrapper wrapper = null;
      if(sectionIndex >= 0 && itemIndex >= 0) {
         SectionData section = (SectionData)this.sections.get(sectionIndex);
         if(section.items != null && section.items.size() > 0) {
            wrapper = (ItemWrapper)section.items.get(itemIndex);
         }
      }

      return wrapper;
   }

   /**
    * Uses the same slot layout: in the A/B example, A's header is 0, its items are 1 and 2, its
    * footer is 3 and B's header is 4. When nothing matches, the cached count is refreshed and -1
    * is returned.
    */
   public final int indexOf(SegmentItem item) {
      int position = -1;
      if(item != null) {
         search: {
            if(this.sectioned) {
               if(this.sections != null) {
                  int sectionCount = this.sections.size();
                  int sectionIndex = 0;

                  for(int preceding = 0; sectionIndex < sectionCount; ++sectionIndex) {
                     SectionData section = (SectionData)this.sections.get(sectionIndex);
                     if(section.header == item) {
                        // The first section's header is position 0. Later headers sit after all
                        // earlier headers, items and footers.
                        position = sectionIndex == 0?0:preceding;
                        break search;
                     }

                     Vector items = section.items;
                     int index = indexOfItem(items, item);
                     if(index != -1) {
                        position = index + (section.header == null?0:1) + preceding;
                        break search;
                     }

                     if(section.footer == item) {
                        position = items.size() + (section.header == null?0:1) + preceding;
                        break search;
                     }

                     int size = items.size();
                     preceding += size + (section.header == null?0:1) + (section.footer == null?0:1);
                  }

                  this.updateItemCount();
               }

               // Reached only when no section matches or sections is null; a match leaves the
               // labeled block above and skips this reset.
               position = -1;
            } else if(this.sections != null) {
               // Non-sectioned lookups search section 0 only.
               position = indexOfItem(((SectionData)this.sections.get(0)).items, item);
            } else {
               position = -1;
            }
         }
      }

      if(position == -1) {
         ;
      }

      return position;
   }

   /**
    * Both arguments are {section, row}. Within one section with non-negative rows, the two entries
    * are swapped in place. Otherwise fromItem is removed from its section; for different sections
    * it is prepended to the target section whatever to[1] holds. For the same section it is
    * appended to the previous section, and nothing happens when that section is 0. In that case
    * to[0] is decremented in the caller's array.
    */
   public final void moveItem(int[] from, int[] to) {
      ItemWrapper fromItem = this.itemAt(from[0], from[1]);
      ItemWrapper toItem = this.itemAt(to[0], to[1]);
      if(from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
         this.insertItem(((SectionData)this.sections.get(from[0])).items, from[1], toItem, true, -1);
         this.insertItem(((SectionData)this.sections.get(to[0])).items, to[1], fromItem, true, -1);
      } else {
         byte mode;
         if(from[0] == to[0]) {
            if(to[0] == 0) {
               return;
            }

            mode = 0;
            to[0] = to[0] - 1;
         } else {
            mode = 1;
         }

         removeAt(((SectionData)this.sections.get(from[0])).items, from[1]);
         this.insertItem(((SectionData)this.sections.get(to[0])).items, to[1], fromItem, false, mode);
      }
   }

   /**
    * Returns null for negative or out-of-range positions, otherwise the item in that flat slot.
    */
   public final SegmentItem getItem(int position) {
      SegmentItem item = null;
      if(position >= 0) {
         int count = 0 + this.getItemCount();
         if(position < 0) {
            item = (SegmentItem)((Vector)null).get(position);
         } else if(position + 0 < count) {
            item = this.findItem(position + 0);
         }
      }

      return item;
   }

   /**
    * Returns the index field of the item at the flat position, or 0 when the position is past the
    * end or holds no item.
    */
   public final int getItemPosition(int position) {
      int count = 0 + this.getItemCount();
      int result;
      if(position < 0) {
         result = ((SegmentItem)((Vector)null).get(position)).index;
      } else if(position + 0 < count) {
         int adjusted = position + 0;
         SegmentItem item = this.findItem(adjusted);
         int index;
         if(item == null) {
            index = 0;
         } else {
            index = item.index;
         }

         result = index;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Maps a position over items only, ignoring headers and footers. Example, sectioned with sizes
    * 2 and 3: position 3 becomes {1, 1}, while position 5 exhausts the last section exactly and
    * gives null. Without sectioning the section index stays 0, while the row is relative to
    * whichever section it lands in.
    */
   public final int[] findSectionPath(int position) {
      if(position >= 0) {
         int found = 0;
         int lastSection = this.sections.size() - 1;
         Iterator iterator = this.sections.iterator();
         int sectionIndex = 0;

         while(true) {
            if(iterator.hasNext()) {
               int size = ((SectionData)iterator.next()).items.size();
               if(position < size) {
                  found = 1;
               } else {
                  position -= size;
                  if(position != 0 || sectionIndex != lastSection) {
                     if(this.sectioned) {
                        ++sectionIndex;
                     }
                     continue;
                  }

                  found = 0;
               }
            }

            if(found != 0) {
               int[] path = new int[]{sectionIndex, position};
               return path;
            }
            break;
         }
      }

      return null;
   }

   /**
    * Inverse of getFlatPosition for sectioned data: a header slot gives row -1 and a footer slot
    * gives a row equal to items.size(). For section A, position 3 gives {0, 2}. Non-sectioned data
    * maps only into section 0, and negative or too-large positions give null.
    */
   public final int[] toSectionPath(int position) {
      if(this.sections != null && !this.sections.isEmpty()) {
         position += 0;
         if(position < 0) {
            return null;
         } else if(this.sectioned) {
            int sectionCount = this.sections.size();
            int sectionIndex = 0;

            while(sectionIndex < sectionCount) {
               SectionData section = (SectionData)this.sections.get(sectionIndex);
               int size = section.items.size();
               int withHeader = size + (section.header == null?0:1);
               int total = withHeader + (section.footer == null?0:1);
               if(position < total) {
                  // a row index of -1 stands for the section header
                  return section.header == null?new int[]{sectionIndex, position}:(position == 0?new int[]{sectionIndex, -1}:new int[]{sectionIndex, position - 1});
               }

               ++sectionIndex;
               position -= total;
            }

            return null;
         } else {
            return position < ((SectionData)this.sections.get(0)).items.size()?new int[]{0, position}:null;
         }
      } else {
         return null;
      }
   }

   public final void applyLayout(Form container) {
      if(this.layout == 1) {
         container.setTable("width", "100%");
      } else if(this.layout == 2) {
         container.setTable("height", "100%");
      }

   }

   /**
    * Computes the same total as getItemCount and also stores it in itemCount. That total is the
    * items of every section plus, when sectioned, one slot per header and one per footer.
    */
   public final int updateItemCount() {
      int sectionCount = this.sections.size();
      int count = 0;

      for(int i = 0; i < sectionCount; ++i) {
         count += ((SectionData)this.sections.get(i)).items.size();
      }

      if(this.sectioned) {
         count += this.countLeadingHeaders() + this.countTrailingFooters();
      }

      this.itemCount = count;
      return this.itemCount;
   }

   public final int getItemCount() {
      int sectionCount = this.sections.size();
      int count = 0;

      for(int i = 0; i < sectionCount; ++i) {
         count += ((SectionData)this.sections.get(i)).items.size();
      }

      if(this.sectioned) {
         count += this.countLeadingHeaders() + this.countTrailingFooters();
      }

      return count;
   }

   /**
    * Returns -1 for an invalid section, or for a header row (-1) in a section with no header. In
    * the A/B example, {1, 0} gives 4 preceding slots + 1 header = 5, and {1, -1} gives 4. An
    * itemIndex equal to items.size() addresses the footer when one exists. Any other out-of-range
    * row leaves the position at the section's first slot.
    */
   public final int getFlatPosition(int sectionIndex, int itemIndex) {
      int sectionCount = this.sections.size();
      int position;
      if(sectionCount > 0 && sectionIndex >= 0 && sectionIndex < this.sections.size()) {
         int current = 0;
         position = 0;

         while(true) {
            if(current < sectionCount) {
               SectionData section = (SectionData)this.sections.get(current);
               int size = section.items.size();
               if(current != sectionIndex) {
                  int withHeader = size + (section.header == null?0:1);
                  position += withHeader + (section.footer == null?0:1);
                  ++current;
                  continue;
               }

               if(itemIndex != -1 && itemIndex < size) {
                  position += itemIndex + (section.header == null?0:1);
               } else if(itemIndex == -1) {
                  if(section.header == null) {
                     position = -1;
                  }
                  break;
               } else if(itemIndex == size && section.footer != null) {
                  position += size + (section.header == null?0:1);
               }
            }

            if(position < 0) {
               position = -1;
            }
            break;
         }
      } else {
         position = -1;
      }

      if(position == -1) {
         return position;
      } else {
         return position + 0;
      }
   }
}
