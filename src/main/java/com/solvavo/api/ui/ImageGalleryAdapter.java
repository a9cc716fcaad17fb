/*
 * Feeds an image gallery's items to a list widget. The count comes from the gallery's item vector.
 * Each position's cell is built once, on its first request, then kept on its item and returned
 * again, so convertView is never used. A cell takes its size, padding, background and scaling from
 * the gallery's fields when it is built; later changes to those fields do not reach cells already
 * built.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGalleryAdapter extends BaseAdapter
{
  private Context mContext;
  private ImageGalleryView gallery;

  public ImageGalleryAdapter(ImageGalleryView gallery, Context context)
  {
    this.gallery = gallery;
    this.mContext = context;
  }

  @Override
  public final int getCount()
  {
    return this.gallery.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return Integer.valueOf(position);
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  /**
   * Stretch and crop map to their own scale types; any other mode gives CENTER_INSIDE.
   */
  private static ImageView.ScaleType scaleType(int scaleMode)
  {
    if (scaleMode == ImageGalleryView.scaleStretch)
      return ImageView.ScaleType.FIT_XY;
    if (scaleMode == ImageGalleryView.scaleCrop)
      return ImageView.ScaleType.CENTER_CROP;
    return ImageView.ScaleType.CENTER_INSIDE;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ImageGalleryItem item = (ImageGalleryItem)this.gallery.items.elementAt(position);
    if (item.view == null) {
      item.view = new ImageCellView(this.mContext);
      // the image is scaled to the gallery's target size as it loads
      item.view.targetWidth = this.gallery.targetWidth;
      item.view.targetHeight = this.gallery.targetHeight;
      item.view.setImageUrl(item.url);
      if (this.gallery.cellScale != null) {
        item.view.setCellScale(this.gallery.cellScale);
      }
      if (this.gallery.cellAlignment != null)
        item.view.setCellAlignment(this.gallery.cellAlignment);
      item.view.setLayoutParams(new AbsListView.LayoutParams(this.gallery.thumbWidth, this.gallery.thumbHeight));
      // If the cell scale or alignment above set a scale type, ImageCellView's override keeps that
      // one and ignores this.
      item.view.setScaleType(scaleType(this.gallery.mScaleMode));
      item.view.setPadding(this.gallery.width, this.gallery.width, this.gallery.width, this.gallery.width);
      item.view.setBackgroundDrawable(this.gallery.unselectedDrawable);
    }
    return item.view;
  }
}
