package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGridAdapter extends BaseAdapter
{
  private Context mContext;
  private ImageGridView grid;

  public ImageGridAdapter(ImageGridView paramImageGridView, Context paramContext)
  {
    this.grid = paramImageGridView;
    this.mContext = paramContext;
  }

  @Override
  public final int getCount()
  {
    return this.grid.items.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return Integer.valueOf(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ImageGridItem localImageGridItem = (ImageGridItem)this.grid.items.elementAt(paramInt);
    if (localImageGridItem.view == null) {
      localImageGridItem.view = new ImageCellView(this.mContext);
      localImageGridItem.view.setImageUrl(localImageGridItem.url);
      if (this.grid.cellScale != null) {
        localImageGridItem.view.setCellScale(this.grid.cellScale);
      }
      if (this.grid.cellAlignment != null)
        localImageGridItem.view.setCellAlignment(this.grid.cellAlignment);
      localImageGridItem.view.setLayoutParams(new AbsListView.LayoutParams(ImageGridView.itemWidth, ImageGridView.itemHeight));
      localImageGridItem.view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      localImageGridItem.view.setPadding(this.grid.width, this.grid.width, this.grid.width, this.grid.width);
      localImageGridItem.view.setBackgroundDrawable(this.grid.unselectedDrawable);
    }
    return localImageGridItem.view;
  }
}
