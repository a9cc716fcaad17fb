/*
 * Pairs an image URL with its gallery cell, which the adapter builds on demand.
 */
package com.solvavo.api.ui;

final class ImageGalleryItem
{
  ImageCellView view;
  String url;

  ImageGalleryItem(ImageGalleryView gallery, String url)
  {
    this.url = url;
  }
}
