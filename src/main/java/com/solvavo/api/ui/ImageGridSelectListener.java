package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridSelectListener
  implements AdapterView.OnItemSelectedListener
{
  private ImageGridView owner;

  ImageGridSelectListener(ImageGridView paramImageGridView)
  {
    this.owner = paramImageGridView;
  }

  @Override
  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    this.owner.selectedIndex = paramInt;
    this.owner.requestFocusFromTouch();
    this.owner.updateSelection(0);

    if (this.owner.edgeListener != null) {
      if ((this.owner.trailingItemEnabled) && (paramInt == this.owner.items.size() - 1))
        this.owner.edgeListener.onEdgeReached(false);
      else if ((this.owner.leadingItemEnabled) && (paramInt == 0)) {
        this.owner.edgeListener.onEdgeReached(true);
      }
    }

    if (this.owner.stateListener != null)
      this.owner.stateListener.updateState(ImageGridConstants.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex).intValue()));
  }

  @Override
  public final void onNothingSelected(AdapterView paramAdapterView) {
  }
}
