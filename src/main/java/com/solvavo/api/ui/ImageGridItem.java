/*
 * Pairs an image URL with the cell view the adapter builds for it.
 */
package com.solvavo.api.ui;

final class ImageGridItem
{
  ImageCellView view;
  String url;

  ImageGridItem(ImageGridView grid, String url)
  {
    this.url = url;
  }
}
