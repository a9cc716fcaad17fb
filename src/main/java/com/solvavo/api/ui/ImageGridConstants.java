package com.solvavo.api.ui;

/**
 * State keys an image grid reports to its widget.
 */
public final class ImageGridConstants {
  public static final String SELECTED_INDEX = "selectedIndex";
}
