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

  public ImageGalleryAdapter(ImageGalleryView paramImageGalleryView, Context paramContext)
  {
    this.gallery = paramImageGalleryView;
    this.mContext = paramContext;
  }

  @Override
  public final int getCount()
  {
    return this.gallery.items.size();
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

  private static ImageView.ScaleType scaleType(int paramInt)
  {
    if (paramInt == ImageGalleryView.scaleStretch)
      return ImageView.ScaleType.FIT_XY;
    if (paramInt == ImageGalleryView.scaleCrop)
      return ImageView.ScaleType.CENTER_CROP;
    return ImageView.ScaleType.CENTER_INSIDE;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ImageGalleryItem localImageGalleryItem = (ImageGalleryItem)this.gallery.items.elementAt(paramInt);
    if (localImageGalleryItem.view == null) {
      localImageGalleryItem.view = new ImageCellView(this.mContext);
      // the image is scaled to the gallery's target size as it loads
      localImageGalleryItem.view.targetWidth = this.gallery.targetWidth;
      localImageGalleryItem.view.targetHeight = this.gallery.targetHeight;
      localImageGalleryItem.view.setImageUrl(localImageGalleryItem.url);
      if (this.gallery.cellScale != null) {
        localImageGalleryItem.view.setCellScale(this.gallery.cellScale);
      }
      if (this.gallery.cellAlignment != null)
        localImageGalleryItem.view.setCellAlignment(this.gallery.cellAlignment);
      localImageGalleryItem.view.setLayoutParams(new AbsListView.LayoutParams(this.gallery.thumbWidth, this.gallery.thumbHeight));
      localImageGalleryItem.view.setScaleType(scaleType(this.gallery.mScaleMode));
      localImageGalleryItem.view.setPadding(this.gallery.width, this.gallery.width, this.gallery.width, this.gallery.width);
      localImageGalleryItem.view.setBackgroundDrawable(this.gallery.unselectedDrawable);
    }
    return localImageGalleryItem.view;
  }
}
