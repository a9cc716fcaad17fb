package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGallerySelectListener
  implements AdapterView.OnItemSelectedListener
{
  private ImageGalleryView owner;

  ImageGallerySelectListener(ImageGalleryView paramImageGalleryView)
  {
    this.owner = paramImageGalleryView;
  }

  @Override
  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    this.owner.selectedIndex = paramInt;

    if (this.owner.stateListener != null) {
      this.owner.stateListener.updateState(ImageGalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
    }
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);
  }

  @Override
  public final void onNothingSelected(AdapterView paramAdapterView) {
  }
}
