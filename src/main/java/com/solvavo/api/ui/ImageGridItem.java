package com.solvavo.api.ui;

final class ImageGridItem
{
  ImageCellView view;
  String url;

  ImageGridItem(ImageGridView paramImageGridView, String paramString)
  {
    this.url = paramString;
  }
}
