/*
 * On a selection change, records and paints the selected cell and reports the index to the state
 * listener. With leading or trailing enabled, it also tells the edge listener when the first or
 * last cell is reached.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridSelectListener
  implements AdapterView.OnItemSelectedListener
{
  private ImageGridView owner;

  ImageGridSelectListener(ImageGridView grid)
  {
    this.owner = grid;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    this.owner.selectedIndex = position;
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.edgeListener != null) {
      // The last cell is checked first, so in a one-item grid with both ends enabled, position 0
      // reports onEdgeReached(false).
      if ((this.owner.trailingItemEnabled) && (position == this.owner.items.size() - 1))
        this.owner.edgeListener.onEdgeReached(false);
      else if ((this.owner.leadingItemEnabled) && (position == 0)) {
        this.owner.edgeListener.onEdgeReached(true);
      }
    }

    if (this.owner.stateListener != null)
      this.owner.stateListener.updateState(ImageGridConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
  }
}
