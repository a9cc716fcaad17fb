/*
 * Serves the grid's items as cell views. Each item's view is built once and then reused; the
 * recycled convertView is ignored.
 */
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

  public ImageGridAdapter(ImageGridView grid, Context context)
  {
    this.grid = grid;
    this.mContext = context;
  }

  @Override
  public final int getCount()
  {
    return this.grid.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    // The item is its boxed position; callers look up the real entry in grid.items.
    return Integer.valueOf(position);
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ImageGridItem item = (ImageGridItem)this.grid.items.elementAt(position);
    // The first request builds the view with the item's URL, the grid's scale and alignment when
    // set, a fixed itemWidth by itemHeight size, the grid's current padding (width) and the
    // unselected background. Later changes reach the view only through applyPadding and
    // updateSelection.
    if (item.view == null) {
      item.view = new ImageCellView(this.mContext);
      item.view.setImageUrl(item.url);
      if (this.grid.cellScale != null) {
        item.view.setCellScale(this.grid.cellScale);
      }
      if (this.grid.cellAlignment != null)
        item.view.setCellAlignment(this.grid.cellAlignment);
      item.view.setLayoutParams(new AbsListView.LayoutParams(ImageGridView.itemWidth, ImageGridView.itemHeight));
      item.view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      item.view.setPadding(this.grid.width, this.grid.width, this.grid.width, this.grid.width);
      item.view.setBackgroundDrawable(this.grid.unselectedDrawable);
    }
    return item.view;
  }
}
