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
  int width = 0;
  private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
  boolean leadingItemEnabled;
  boolean trailingItemEnabled;

  EdgeListener edgeListener;
  ImageGridAdapter adapter;

  private void applyItemBackground(ImageGridItem paramImageGridItem, int paramInt)
  {
    if ((paramImageGridItem != null) && (paramImageGridItem.view != null)) {
      if (paramInt == 0)
        paramImageGridItem.view.setBackgroundDrawable(this.selectedDrawable);
      else if (paramInt == unselectedState) {
        paramImageGridItem.view.setBackgroundDrawable(this.unselectedDrawable);
      }
    }
  }

  private int computePadding() {
    int i = -1;
    if ((this.unselectedImage != null) && (this.selectedImage != null))
    {
      i = this.unselectedImage.getPadding() > this.selectedImage.getPadding() ? this.unselectedImage.getPadding() : this.selectedImage.getPadding(); } else {
      if (this.unselectedImage != null) {
        i = this.unselectedImage.getPadding();
      }
      else if (this.selectedImage != null) {
        i = this.selectedImage.getPadding();
      }
    }
    return i;
  }

  public final void setLeadingItemEnabled(boolean paramBoolean) {
    this.leadingItemEnabled = paramBoolean;
  }

  public final void setTrailingItemEnabled(boolean paramBoolean) {
    this.trailingItemEnabled = paramBoolean;
  }

  public final void setVisibilityFlag(int paramInt)
  {
    super.setVisibility(paramInt);
  }

  @Override
  public final void onEvent(ActionData paramActionData)
  {
    this.stateListener = paramActionData;
    // the widget hands its event sink in when it builds the view: it takes the edge and item click events too
    this.edgeListener = paramActionData;
    this.itemClickListener = paramActionData;
  }

  public final void setMargins(int[] paramArrayOfInt)
  {
    this.layoutParams.setMargins(paramArrayOfInt[0], paramArrayOfInt[1], paramArrayOfInt[2], paramArrayOfInt[3]);
  }

  public final void updateSelection(int paramInt)
  {
    int i = this.items.size();
    for (int j = 0; j < i; j++) {
      if (j != this.selectedIndex)
        applyItemBackground((ImageGridItem)this.items.elementAt(j), unselectedState);
    }
    if ((paramInt == 0) && (this.selectedIndex != -1))
      applyItemBackground((ImageGridItem)this.items.elementAt(this.selectedIndex), 0);
  }

  public final void setCellAlignment(String paramString)
  {
    this.cellAlignment = paramString;
  }

  public final void setCellScale(String paramString)
  {
    this.cellScale = paramString;
  }

  public final void addItem(String paramString)
  {
    this.items.add(new ImageGridItem(this, paramString));
  }

  public final void setUnselectedImage(ValueList paramValueList)
  {
    this.unselectedImage = paramValueList;
    if (paramValueList != null) {
      this.unselectedDrawable = paramValueList.createBackgroundDrawable();
    }
    else
      this.unselectedDrawable = null;
  }

  public final void applyLayoutOnce()
  {
    if (this.layoutApplied)
      return;
    int i = computePadding();
    if (i != -1) {
      this.width = i;
      setPadding(i, i, i, i);
    }
    setLayoutParams(this.layoutParams);
    this.layoutApplied = true;
  }

  public final void setSelectedImage(ValueList paramValueList)
  {
    this.selectedImage = paramValueList;
    if (paramValueList != null) {
      this.selectedDrawable = paramValueList.createBackgroundDrawable();
    }
    else
      this.selectedDrawable = null;
  }

  public final void relayout()
  {
    this.layoutApplied = false;
    applyLayoutOnce();
  }

  public final void applyPadding()
  {
    int i = computePadding();
    if (i != -1) {
      int j = this.items != null ? this.items.size() : 0;
      for (int k = 0; k < j; k++) {
        // Cell views are created lazily by the adapter.
        ImageCellView localImageCellView = ((ImageGridItem)this.items.elementAt(k)).view;
        if (localImageCellView != null)
          localImageCellView.setPadding(i, i, i, i);
      }
    }
  }

  @Override
  protected final void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
    if (View.MeasureSpec.getMode(paramInt2) == 0)
    {
      paramInt2 = getPaddingTop() + getPaddingBottom();
      paramInt1 = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing;
      paramInt1 /= (columnWidth + horizontalSpacing);
      if (paramInt1 <= 0) paramInt1 = 1;

      int i = this.items.size();
      int j = 0;
      while (j < i) {
        paramInt2 += itemHeight;
        if (j + paramInt1 < i)
          paramInt2 += verticalSpacing;
        j += paramInt1;
      }
      setMeasuredDimension(getMeasuredWidth(), paramInt2);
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

  public ImageGridView(Context paramContext)
  {
    super(paramContext);
    setNumColumns(-1);
    setGravity(17);
    setVerticalSpacing(verticalSpacing);
    setHorizontalSpacing(horizontalSpacing);
    setColumnWidth(columnWidth);
    this.adapter = new ImageGridAdapter(this, paramContext);
    setAdapter(this.adapter);
    setOnItemClickListener(this.clickListener);
    setOnItemSelectedListener(this.selectListener);
    setScrollContainer(false);
  }
}
