/*
 * Handles taps on rows. In selection modes 1 and 2 it toggles the row's selection and rebinds the
 * row. It then reports the row's section and row to the adapter. In mode 1, when rows are
 * selectable, it moves the focus-skin highlight from the previously highlighted row to the tapped
 * one.
 */
package app.segment;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ItemClickListener implements View.OnClickListener {

    private SkinnedListAdapter owner;

    ItemClickListener(SkinnedListAdapter owner){

        this.owner = owner;

    }

    @Override
    public final void onClick(View view){

        // The tag is the ItemViewHolder stored by bindItemHolder.
        ItemViewHolder holder = (ItemViewHolder)view.getTag();

        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

        // data.offset is the selection mode; expanded stays false in other modes.
        int option = this.owner.data.offset, position = holder.getAdapterPosition();
        boolean expanded = false;

        if (option == 2 || option == 1){

            expanded = this.owner.toggleSelected(holder);
            this.owner.notifyItemChanged(position);

        }

        int[] path = this.owner.data.toSectionPath(position);

        // When the position maps to no section path, no selection callback is made.
        if (path != null)
            this.owner.onSelectionChanged(path[0], path[1], expanded);

        if (this.owner.data.rowSelectable && option != 2){

            if (option == 1){

                // On the first tap there is no previous holder, so the restore below is applied to
                // the tapped row itself.
                if (this.owner.selectedHolder == null)
                    this.owner.selectedHolder = holder;

                // restore the previous row's background before highlighting the new one
                this.owner.selectedHolder.itemView.setBackgroundDrawable(this.owner.selectedHolder.currentStateDrawable);
                this.owner.selectedHolder = holder;

                // Uses the widget's focus skin, or else data.rowFooterWidget; with neither, the
                // tapped row keeps its restored background.
                com.solvavo.api.ui.ValueList source = this.owner.resolveFocusSkin(holder);

                if (source != null)
                    holder.itemView.setBackgroundDrawable(source.getBackgroundDrawable());

            }

        }

    }

}
