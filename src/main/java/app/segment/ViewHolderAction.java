/*
 * Base for actions on one ItemViewHolder. The constructor casts the holder, so any other holder
 * type throws ClassCastException.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

abstract class ViewHolderAction {
   ItemViewHolder holder;
   Object pendingResult = null;

   public ViewHolderAction(RecyclerView.ViewHolder viewHolder) {
      this.holder = (ItemViewHolder)viewHolder;
   }

   abstract void apply(ViewEvent event);

   abstract void cancel();
}
