/*
 * Syncs each segment row's Lua data with its widgets when widget events arrive. bindRow finds the
 * row's SegmentItem from the view holder's adapter position. It then either repaints a
 * table-valued cell, or copies input values and rebinds each property key through the controller.
 * onWidgetDataChanged forwards straight to the same controller binding.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.sy;
import com.solvavo.api.ui.xm;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Vector;

final class WidgetDataBinder implements WidgetEventListener {
   private SegmentController controller;

   WidgetDataBinder(SegmentController controller) {
      this.controller = controller;
   }

   @Override
   public final void bindRow(LuaWidget widget, WidgetRow row, LuaTable properties) {
      if(row == null && widget instanceof sy) {
         SegmentRecyclerView segmentView = this.controller.segmentView;
      } else if(row != null) {
         ItemViewHolder holder = (ItemViewHolder)row.itemView.getTag();
         if(holder != null) {
            // The adapter position is mapped with toSectionPath, so row -1 selects the section
            // header. Footer rows, whose row equals items.size(), fail the bound check below and
            // are skipped.
            int position = holder.getAdapterPosition();
            int[] path = this.controller.segmentData.toSectionPath(position);
            if(path != null) {
               SectionData section = (SectionData)this.controller.sections.get(path[0]);
               Vector items = section.items;
               if(path[1] >= -1 && path[1] < items.size()) {
                  SegmentItem item = path[1] == -1?section.header:((ItemWrapper)items.get(path[1])).item;
                  // Row data lives in the item's rowTag as a LuaTable keyed by row.key.
                  LuaTable rowData = (LuaTable)item.rowTag;
                  Object cellData = rowData.getTable(row.key);
                  if(cellData instanceof LuaTable) {
                     this.controller.repaintCell((LuaTable)cellData, properties);
                     row.applyData(widget, cellData);
                     rowData.setTable(row.key, row.value);
                     this.controller.updateSelectionState((Form)row.container, rowData.map);
                  } else {
                     // Input widgets store their default property's value in the row data only
                     // when the incoming properties set that property to a non-nil value.
                     if(widget.isInputWidget()) {
                        String defaultProperty = widget.getWidgetDefaultProperty();
                        if(properties.getTable(defaultProperty) != LuaNil.nil) {
                           rowData.setTable(row.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
                        }
                     }

                     if(properties instanceof LuaTable) {
                        Enumeration keys = properties.map.keys();

                        while(keys.hasMoreElements()) {
                           // Each key is interned, then bound with the widget's type.
                           String key = ((String)keys.nextElement()).intern();
                           this.controller.bindDataToWidget(widget.getSegUIWidgetType(), key);
                        }
                     }

                  }
               }
            }
         }
      }
   }

   @Override
   public final void onWidgetDataChanged(xm widgetType, String key) {
      this.controller.bindDataToWidget(widgetType, key);
   }
}
