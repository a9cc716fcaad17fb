package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridClickListener
  implements AdapterView.OnItemClickListener
{
  private ImageGridView owner;

  ImageGridClickListener(ImageGridView paramImageGridView)
  {
    this.owner = paramImageGridView;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    this.owner.selectedIndex = paramInt;
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.itemClickListener != null) {
      this.owner.itemClickListener.onClick(paramView);
    }

    if (this.owner.stateListener != null)
      this.owner.stateListener.updateState(ImageGridConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
  }
}
