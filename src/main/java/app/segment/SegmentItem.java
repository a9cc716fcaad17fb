/*
 * Per-row record holding view, widget, Lua tables and flags. getItemPosition reports index, and
 * WidgetDataBinder reads rowTag as a LuaTable.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.Form;
import com.solvavo.vm.LuaTable;

public final class SegmentItem {
   public int index;
   public View itemView;
   public HeaderInfo rowHolder;
   public Form rowWidget;
   public LuaTable rowTable;
   public LuaTable rowState;
   public LuaTable rowExtras;
   public LuaTable dataRow;
   public int rowType;
   public boolean visible;
   public Object rowTag;
   public boolean selectable;
   public boolean expanded;
}
