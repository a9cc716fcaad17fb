/*
 * Shows image cells in a grid with selected and unselected backgrounds. Each entry in items pairs
 * a URL with a cell view built later, and the adapter reads these entries; the click and select
 * listeners write selectedIndex and call updateSelection to repaint. Padding comes from the
 * background images, and applyLayoutOnce applies it to the grid once. With no height limit,
 * onMeasure grows the view to show every row.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;

import app.segment.TimedAnimation;
import app.segment.ValueResolver;

public final class ImageGalleryView extends GridView
  implements EventListener, TimedAnimation
{
  private static int itemWidth = ValueList.toPixels(85);
  private static int itemHeight = ValueList.toPixels(85);
  private static int verticalSpacing = ValueList.toPixels(10);
  public static int horizontalSpacing = ValueList.toPixels(10);
  private static int columnWidth = ValueList.toPixels(90);
  public static int scaleStretch = 1;
  public static int scaleFit = 2;
  public static int scaleCrop = 3;
  /**
   * These are the background states for applyItemBackground and updateSelection: 0 paints the
   * selected drawable and 1 the unselected one, while any other value leaves a cell as it is.
   */
  private static int unselectedState = 1;
  public static int selectedState = 0;
  Vector items = new Vector();
  ActionData stateListener;
  private ValueList unselectedImage = null;
  private ValueList selectedImage = null;
  int thumbWidth = itemWidth;
  int thumbHeight = itemHeight;
  /**
   * -1 means no cell is selected; updateSelection then paints only unselected backgrounds.
   */
  int selectedIndex = -1;
  String cellAlignment = null;
  String cellScale = null;
  View.OnClickListener itemClickListener;
  private AdapterView.OnItemClickListener clickListener = new ImageGalleryClickListener(this);
  private AdapterView.OnItemSelectedListener selectListener = new ImageGallerySelectListener(this);

  private boolean layoutApplied = false;

  private Drawable selectedDrawable = null;
  Drawable unselectedDrawable = null;
  int width = 0;
  int targetWidth = 0;
  int targetHeight = 0;
  int mScaleMode = scaleFit;
  /**
   * Matches the parent's width and wraps the content's height; the margin, size and weight setters
   * all edit this one object.
   */
  private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
  ImageGalleryAdapter adapter;

  private void applyItemBackground(ImageGalleryItem item, int state)
  {
    if ((item != null) && (item.view != null)) {
      if (state == 0)
        item.view.setBackgroundDrawable(this.selectedDrawable);
      else if (state == unselectedState)
        item.view.setBackgroundDrawable(this.unselectedDrawable);
    }
  }

  /**
   * Returns the larger padding of the two background images, or the padding of whichever one is
   * set, or -1 when neither is. For example, paddings 4 and 6 give 6. Callers treat -1 as leaving
   * the padding unchanged.
   */
  private int computePadding()
  {
    int padding = -1;
    if ((this.unselectedImage != null) && (this.selectedImage != null))
    {
      padding = this.unselectedImage.getPadding() > this.selectedImage.getPadding() ? this.unselectedImage.getPadding() : this.selectedImage.getPadding(); } else {
      if (this.unselectedImage != null) {
        padding = this.unselectedImage.getPadding();
      }
      else if (this.selectedImage != null) {
        padding = this.selectedImage.getPadding();
      }
    }
    return padding;
  }

  public final void setVisibilityFlag(int visibility)
  {
    super.setVisibility(visibility);
  }

  @Override
  public final void onEvent(ActionData sink)
  {
    this.stateListener = sink;
    // the widget hands its event sink in when it builds the view: it takes the item click events too
    this.itemClickListener = sink;
  }

  /**
   * A null URL is ignored, and index must lie within items. The old cell view is cleaned up and
   * dropped before the new URL is stored and the adapter is notified.
   */
  public final void setItemUrl(String url, int index)
  {
    if ((url == null) || (this.items == null)) {
      return;
    }
    ImageGalleryItem item = (ImageGalleryItem)this.items.elementAt(index);
    if (item.view != null) {
      item.view.cleanup();
      item.view = null;
    }
    item.url = url;
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Expects at least four entries in left, top, right, bottom order. Unlike ImageGridView, the
   * margins take effect at once.
   */
  public final void setMargins(int[] margins) {
    this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
    setLayoutParams(this.layoutParams);
  }

  /**
   * Every other cell gets the unselected background. The selected cell gets the selected
   * background only when state is 0 and a selection exists; with any other state it keeps its
   * current background.
   */
  public final void updateSelection(int state)
  {
    int count = this.items.size();
    for (int i = 0; i < count; i++) {
      if (i != this.selectedIndex)
        applyItemBackground((ImageGalleryItem)this.items.elementAt(i), unselectedState);
    }
    if ((state == 0) && (this.selectedIndex != -1))
      applyItemBackground((ImageGalleryItem)this.items.elementAt(this.selectedIndex), 0);
  }

  /**
   * Sets the view's selection and selectedIndex; backgrounds change only when updateSelection
   * runs.
   */
  public final void selectItem(int index)
  {
    setFocusableInTouchMode(true);
    setSelection(index);
    this.selectedIndex = index;
  }

  public final void setTargetWidth(int width) {
    this.targetWidth = ValueList.toPixels(width);
  }

  public final void setTargetHeight(int height) {
    this.targetHeight = ValueList.toPixels(height);
  }

  public final void setCellAlignment(String alignment)
  {
    this.cellAlignment = alignment;
  }

  public final void setCellScale(String scale)
  {
    this.cellScale = scale;
  }

  public final void addItem(String url)
  {
    this.items.add(new ImageGalleryItem(this, url));
  }

  /**
   * Builds the background drawable now; cells already built keep their old background until
   * updateSelection repaints them.
   */
  public final void setUnselectedImage(ValueList image)
  {
    this.unselectedImage = image;
    if (image != null) {
      this.unselectedDrawable = image.createBackgroundDrawable();
    }
    else
      this.unselectedDrawable = null;
  }

  /**
   * An index out of range appends the item. With 3 items, index 2 inserts before the last one,
   * while 3, 7 or -1 all append. On an empty list every index appends.
   */
  public final void insertItem(String url, int index)
  {
    if ((url == null) || (this.items == null)) {
      return;
    }
    ImageGalleryItem item = new ImageGalleryItem(this, url);
    if ((index < 0) || (index > this.items.size() - 1))
      this.items.add(item);
    else {
      this.items.add(index, item);
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Runs only once per view. Later padding changes must go through relayout or applyGridPadding.
   */
  public final void applyLayoutOnce()
  {
    if (this.layoutApplied)
      return;
    applyGridPadding();
    setLayoutParams(this.layoutParams);
    this.layoutApplied = true;
  }

  public final void setSelectedImage(ValueList image)
  {
    this.selectedImage = image;
    if (image != null) {
      this.selectedDrawable = image.createBackgroundDrawable();
    }
    else
      this.selectedDrawable = null;
  }

  @Override
  public final long getStartTime()
  {
    return ValueResolver.getLong("ImageGalleryWidth");
  }

  @Override
  public final long getEndTime() {
    return ValueResolver.getLong("ImageGalleryHeight");
  }

  public final void relayout()
  {
    applyGridPadding();
  }

  /**
   * Pads each built cell rather than the grid itself, and does nothing when neither background
   * image is set.
   */
  public final void applyPadding()
  {
    int padding = computePadding();
    if (padding != -1) {
      int count = this.items != null ? this.items.size() : 0;
      for (int i = 0; i < count; i++) {
        // Cell views are created lazily by the adapter.
        ImageGalleryItem item = (ImageGalleryItem)this.items.elementAt(i);
        if (item.view != null)
          item.view.setPadding(padding, padding, padding, padding);
      }
    }
  }

  public final void applyGridPadding()
  {
    int padding = computePadding();
    if (padding != -1) {
      this.width = padding;
      setPadding(padding, padding, padding, padding);
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only runs when the height is unspecified (mode 0). The parameters are then reused: the width
    // parameter holds the column count and the height parameter the total height. Columns = (inner
    // width + spacing) / (columnWidth + spacing), at least 1. For example, inner width 390 with
    // spacing 10 and column width 90 gives 400/100 = 4 columns. Nine items then start rows at 0, 4
    // and 8, giving 3 thumbHeights, 2 row gaps and the vertical padding.
    if (View.MeasureSpec.getMode(heightMeasureSpec) == 0)
    {
      heightMeasureSpec = getPaddingTop() + getPaddingBottom();
      widthMeasureSpec = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing;
      widthMeasureSpec /= (columnWidth + horizontalSpacing);
      if (widthMeasureSpec <= 0) widthMeasureSpec = 1;

      int count = this.items.size();
      int rowSpacing = ValueList.toPixels(10);
      int rowStart = 0;
      while (rowStart < count) {
        heightMeasureSpec += this.thumbHeight;
        if (rowStart + widthMeasureSpec < count)
          heightMeasureSpec += rowSpacing;
        rowStart += widthMeasureSpec;
      }
      setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
    }
  }

  public final void removeAll() {
    for (int i = 0; i < this.items.size(); i++) {
      if (((ImageGalleryItem)this.items.elementAt(i)).view != null) {
        ((ImageGalleryItem)this.items.elementAt(i)).view.cleanup();
        ((ImageGalleryItem)this.items.elementAt(i)).view = null;
      }
    }
    this.items.clear();
  }

  public final void removeAt(int index) {
    this.items.removeElementAt(index);
  }

  public final void setHeight(int height)
  {
    this.layoutParams.height = height;
    setLayoutParams(this.layoutParams);
  }

  public final void setScaleMode(int scaleMode)
  {
    this.mScaleMode = scaleMode;
  }

  /**
   * A width of 0 with a weight lets the parent LinearLayout share out its free width by weight.
   */
  public final void setWeight(float weight)
  {
    this.layoutParams.width = 0;
    this.layoutParams.weight = weight;
    requestLayout();
  }

  public final void setWidth(int width)
  {
    this.layoutParams.width = width;
    setLayoutParams(this.layoutParams);
  }

  public ImageGalleryView(Context context) {
    super(context);
    setNumColumns(-1);
    setGravity(17);
    setVerticalSpacing(verticalSpacing);
    setHorizontalSpacing(horizontalSpacing);
    setColumnWidth(columnWidth);
    this.adapter = new ImageGalleryAdapter(this, context);
    setAdapter(this.adapter);
    setOnItemClickListener(this.clickListener);
    setOnItemSelectedListener(this.selectListener);
    setScrollContainer(false);
  }
}
