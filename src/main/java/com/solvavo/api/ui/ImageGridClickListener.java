/*
 * On a tap, records the position and repaints backgrounds so only that cell looks selected. It
 * then forwards the view to the item click listener and only afterwards reports the index, as a
 * Double, to the state listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridClickListener
  implements AdapterView.OnItemClickListener
{
  private ImageGridView owner;

  ImageGridClickListener(ImageGridView grid)
  {
    this.owner = grid;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    this.owner.selectedIndex = position;
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.itemClickListener != null) {
      this.owner.itemClickListener.onClick(view);
    }

    if (this.owner.stateListener != null)
      this.owner.stateListener.updateState(ImageGridConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
  }
}
