package com.solvavo.api.ui;

final class ImageGalleryItem
{
  ImageCellView view;
  String url;

  ImageGalleryItem(ImageGalleryView paramImageGalleryView, String paramString)
  {
    this.url = paramString;
  }
}
