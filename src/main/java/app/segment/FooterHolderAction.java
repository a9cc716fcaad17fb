/*
 * Abstract ViewHolderAction subtype that only forwards its view holder to the base.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

public abstract class FooterHolderAction extends ViewHolderAction {
   public FooterHolderAction(RecyclerView.ViewHolder viewHolder) {
      super(viewHolder);
   }
}
