/*
 * Lua-callable handler that records a selected section and row from its arguments. It then
 * forwards them to the controller's row-event callback if one is registered, and always returns
 * null.
 */
package app.segment;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class ScrollHandler extends Function {
   private SegmentController controller;

   ScrollHandler(SegmentController controller) {
      this.controller = controller;
   }

   @Override
   public final Object[] execute(Object[] args) throws Exception {
      int section = ((Integer)args[1]).intValue();
      int row = ((Integer)args[2]).intValue();
      ((Boolean)args[3]).booleanValue();
      this.controller.segmentData.selectedSection = section;
      this.controller.segmentData.selectedRow = row;
      Object callback = this.controller.onApi(SegmentController.rowEventKey);
      if(callback != LuaNil.nil) {
         args[1] = ArgUtils.toLuaValue(section);
         args[2] = ArgUtils.toLuaValue(row);
         ((Function)callback).execute(args);
      }

      return null;
   }
}
