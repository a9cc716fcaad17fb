/*
 * Shows image cells in a grid with selected and unselected backgrounds and an edge listener for
 * the first and last cells. Items pair a URL with a cell view the adapter builds on first use, and
 * the listeners update selectedIndex and repaint through updateSelection. Margins and padding are
 * stored first and applied together by applyLayoutOnce, which relayout can run again. With no
 * height limit, onMeasure grows the view to fit every row of itemHeight.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;

public final class ImageGridView extends GridView
  implements EventListener
{
  public static int itemWidth = ValueList.toPixels(85);
  public static int itemHeight = ValueList.toPixels(85);
  private static int verticalSpacing = ValueList.toPixels(10);
  public static int horizontalSpacing = ValueList.toPixels(10);
  private static int columnWidth = ValueList.toPixels(90);
  /**
   * In these states 0 paints the selected background and 1 the unselected one.
   */
  public static int unselectedState = 1;
  public static int selectedState = 0;
  Vector items = new Vector();
  ActionData stateListener;
  private ValueList unselectedImage = null;
  private ValueList selectedImage = null;
  int selectedIndex = -1;
  String cellAlignment = null;
  String cellScale = null;
  View.OnClickListener itemClickListener;
  private AdapterView.OnItemClickListener clickListener = new ImageGridClickListener(this);
  private AdapterView.OnItemSelectedListener selectListener = new ImageGridSelectListener(this);

  private boolean layoutApplied = false;

  private Drawable selectedDrawable = null;
  Drawable unselectedDrawable = null;
  /**
   * Holds the padding last applied in applyLayoutOnce; the adapter pads new cells with it.
   */
  int width = 0;
  private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
  /**
   * When set, the select listener reports reaching the first or last cell to edgeListener.
   */
  boolean leadingItemEnabled;
  boolean trailingItemEnabled;

  EdgeListener edgeListener;
  ImageGridAdapter adapter;

  private void applyItemBackground(ImageGridItem item, int state)
  {
    if ((item != null) && (item.view != null)) {
      if (state == 0)
        item.view.setBackgroundDrawable(this.selectedDrawable);
      else if (state == unselectedState) {
        item.view.setBackgroundDrawable(this.unselectedDrawable);
      }
    }
  }

  /**
   * Follows the same rule as the gallery: the larger of the two paddings, the one that is set, or
   * -1 when neither is.
   */
  private int computePadding() {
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

  public final void setLeadingItemEnabled(boolean enabled) {
    this.leadingItemEnabled = enabled;
  }

  public final void setTrailingItemEnabled(boolean enabled) {
    this.trailingItemEnabled = enabled;
  }

  public final void setVisibilityFlag(int visibility)
  {
    super.setVisibility(visibility);
  }

  @Override
  public final void onEvent(ActionData sink)
  {
    this.stateListener = sink;
    // the widget hands its event sink in when it builds the view: it takes the edge and item click events too
    this.edgeListener = sink;
    this.itemClickListener = sink;
  }

  /**
   * Only stores the margins, which need four entries in left, top, right, bottom order. They take
   * effect at the next applyLayoutOnce or relayout.
   */
  public final void setMargins(int[] margins)
  {
    this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
  }

  /**
   * Repaints every cell except the selected one as unselected. The selected cell is highlighted
   * only for state 0 and a selectedIndex other than -1, which must lie within items.
   */
  public final void updateSelection(int state)
  {
    int count = this.items.size();
    for (int i = 0; i < count; i++) {
      if (i != this.selectedIndex)
        applyItemBackground((ImageGridItem)this.items.elementAt(i), unselectedState);
    }
    if ((state == 0) && (this.selectedIndex != -1))
      applyItemBackground((ImageGridItem)this.items.elementAt(this.selectedIndex), 0);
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
    this.items.add(new ImageGridItem(this, url));
  }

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
   * Pads the grid when a background image gives a padding, then applies the stored layout params.
   * Later calls return at once until relayout clears the flag.
   */
  public final void applyLayoutOnce()
  {
    if (this.layoutApplied)
      return;
    int padding = computePadding();
    if (padding != -1) {
      this.width = padding;
      setPadding(padding, padding, padding, padding);
    }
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

  /**
   * Clearing the flag first forces the padding and the stored margins and size to be applied
   * again.
   */
  public final void relayout()
  {
    this.layoutApplied = false;
    applyLayoutOnce();
  }

  /**
   * Pads only cells whose views are already built; the adapter pads cells built later from width.
   */
  public final void applyPadding()
  {
    int padding = computePadding();
    if (padding != -1) {
      int count = this.items != null ? this.items.size() : 0;
      for (int i = 0; i < count; i++) {
        // Cell views are created lazily by the adapter.
        ImageCellView cellView = ((ImageGridItem)this.items.elementAt(i)).view;
        if (cellView != null)
          cellView.setPadding(padding, padding, padding, padding);
      }
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // With an unspecified height, uses the same row arithmetic as the gallery but with itemHeight
    // rows and verticalSpacing gaps. For example, 5 items in 2 columns start rows at 0, 2 and 4,
    // giving 3 rows and 2 gaps.
    if (View.MeasureSpec.getMode(heightMeasureSpec) == 0)
    {
      heightMeasureSpec = getPaddingTop() + getPaddingBottom();
      widthMeasureSpec = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing;
      widthMeasureSpec /= (columnWidth + horizontalSpacing);
      if (widthMeasureSpec <= 0) widthMeasureSpec = 1;

      int count = this.items.size();
      int rowStart = 0;
      while (rowStart < count) {
        heightMeasureSpec += itemHeight;
        if (rowStart + widthMeasureSpec < count)
          heightMeasureSpec += verticalSpacing;
        rowStart += widthMeasureSpec;
      }
      setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
    }
  }

  public final void removeAll() {
    for (int i = 0; i < this.items.size(); i++) {
      if (((ImageGridItem)this.items.elementAt(i)).view != null) {
        ((ImageGridItem)this.items.elementAt(i)).view.cleanup();
        ((ImageGridItem)this.items.elementAt(i)).view = null;
      }
    }
    this.items.clear();
  }

  public ImageGridView(Context context)
  {
    super(context);
    setNumColumns(-1);
    setGravity(17);
    setVerticalSpacing(verticalSpacing);
    setHorizontalSpacing(horizontalSpacing);
    setColumnWidth(columnWidth);
    this.adapter = new ImageGridAdapter(this, context);
    setAdapter(this.adapter);
    setOnItemClickListener(this.clickListener);
    setOnItemSelectedListener(this.selectListener);
    setScrollContainer(false);
  }
}
