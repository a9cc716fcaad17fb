/*
 * Follows the gallery's selection. The selected position becomes selectedIndex, is reported to the
 * state listener as a Double, and the cell backgrounds are repainted; a cleared selection changes
 * nothing.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGallerySelectListener
  implements AdapterView.OnItemSelectedListener
{
  private ImageGalleryView owner;

  ImageGallerySelectListener(ImageGalleryView gallery)
  {
    this.owner = gallery;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    this.owner.selectedIndex = position;

    if (this.owner.stateListener != null) {
      this.owner.stateListener.updateState(ImageGalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
    }
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
  }
}
