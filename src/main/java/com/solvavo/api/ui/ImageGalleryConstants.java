package com.solvavo.api.ui;

/**
 * State keys an image gallery reports to its widget.
 */
public final class ImageGalleryConstants {
  public static final String SELECTED_INDEX = "selectedIndex";
}
