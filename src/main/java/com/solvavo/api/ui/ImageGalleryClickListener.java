/*
 * Handles a tap on a gallery cell. It records the position as selectedIndex, reports it to the
 * state listener as a Double (position 3 becomes 3.0), repaints backgrounds so only that cell
 * looks selected, and then forwards the tapped view to the item click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryClickListener
  implements AdapterView.OnItemClickListener
{
  private ImageGalleryView owner;

  ImageGalleryClickListener(ImageGalleryView gallery)
  {
    this.owner = gallery;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    this.owner.selectedIndex = position;

    if (this.owner.stateListener != null) {
      this.owner.stateListener.updateState(ImageGalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
    }
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.itemClickListener != null)
      this.owner.itemClickListener.onClick(view);
  }
}
