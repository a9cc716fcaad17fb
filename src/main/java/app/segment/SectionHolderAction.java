/*
 * Abstract ViewHolderAction subtype whose constructor only passes the holder to the base.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

public abstract class SectionHolderAction extends ViewHolderAction {
   public SectionHolderAction(RecyclerView.ViewHolder viewHolder) {
      super(viewHolder);
   }
}
