package app.segment;

import android.support.v7.widget.RecyclerView;

/**
 * Holder action for row view holders; it adds nothing to the base class.
 */
public abstract class RowHolderAction extends ViewHolderAction {
   public RowHolderAction(RecyclerView.ViewHolder viewHolder) {
      super(viewHolder);
   }
}
