package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryClickListener
  implements AdapterView.OnItemClickListener
{
  private ImageGalleryView owner;

  ImageGalleryClickListener(ImageGalleryView paramImageGalleryView)
  {
    this.owner = paramImageGalleryView;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    this.owner.selectedIndex = paramInt;

    if (this.owner.stateListener != null) {
      this.owner.stateListener.updateState(ImageGalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
    }
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.itemClickListener != null)
      this.owner.itemClickListener.onClick(paramView);
  }
}
