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
  private static int unselectedState = 1;
  public static int selectedState = 0;
  Vector items = new Vector();
  ActionData stateListener;
  private ValueList unselectedImage = null;
  private ValueList selectedImage = null;
  int thumbWidth = itemWidth;
  int thumbHeight = itemHeight;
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
  private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
  ImageGalleryAdapter adapter;

  private void applyItemBackground(ImageGalleryItem paramImageGalleryItem, int paramInt)
  {
    if ((paramImageGalleryItem != null) && (paramImageGalleryItem.view != null)) {
      if (paramInt == 0)
        paramImageGalleryItem.view.setBackgroundDrawable(this.selectedDrawable);
      else if (paramInt == unselectedState)
        paramImageGalleryItem.view.setBackgroundDrawable(this.unselectedDrawable);
    }
  }

  private int computePadding()
  {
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

  public final void setVisibilityFlag(int paramInt)
  {
    super.setVisibility(paramInt);
  }

  @Override
  public final void onEvent(ActionData paramActionData)
  {
    this.stateListener = paramActionData;
    // the widget hands its event sink in when it builds the view: it takes the item click events too
    this.itemClickListener = paramActionData;
  }

  public final void setItemUrl(String paramString, int paramInt)
  {
    if ((paramString == null) || (this.items == null)) {
      return;
    }
    ImageGalleryItem localImageGalleryItem = (ImageGalleryItem)this.items.elementAt(paramInt);
    if (localImageGalleryItem.view != null) {
      localImageGalleryItem.view.cleanup();
      localImageGalleryItem.view = null;
    }
    localImageGalleryItem.url = paramString;
    this.adapter.notifyDataSetChanged();
  }

  public final void setMargins(int[] paramArrayOfInt) {
    this.layoutParams.setMargins(paramArrayOfInt[0], paramArrayOfInt[1], paramArrayOfInt[2], paramArrayOfInt[3]);
    setLayoutParams(this.layoutParams);
  }

  public final void updateSelection(int paramInt)
  {
    int i = this.items.size();
    for (int j = 0; j < i; j++) {
      if (j != this.selectedIndex)
        applyItemBackground((ImageGalleryItem)this.items.elementAt(j), unselectedState);
    }
    if ((paramInt == 0) && (this.selectedIndex != -1))
      applyItemBackground((ImageGalleryItem)this.items.elementAt(this.selectedIndex), 0);
  }

  public final void selectItem(int paramInt)
  {
    setFocusableInTouchMode(true);
    setSelection(paramInt);
    this.selectedIndex = paramInt;
  }

  public final void setTargetWidth(int paramInt) {
    this.targetWidth = ValueList.toPixels(paramInt);
  }

  public final void setTargetHeight(int paramInt) {
    this.targetHeight = ValueList.toPixels(paramInt);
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
    this.items.add(new ImageGalleryItem(this, paramString));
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

  public final void insertItem(String paramString, int paramInt)
  {
    if ((paramString == null) || (this.items == null)) {
      return;
    }
    ImageGalleryItem localImageGalleryItem = new ImageGalleryItem(this, paramString);
    if ((paramInt < 0) || (paramInt > this.items.size() - 1))
      this.items.add(localImageGalleryItem);
    else {
      this.items.add(paramInt, localImageGalleryItem);
    }
    this.adapter.notifyDataSetChanged();
  }

  public final void applyLayoutOnce()
  {
    if (this.layoutApplied)
      return;
    applyGridPadding();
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

  public final void applyPadding()
  {
    int i = computePadding();
    if (i != -1) {
      int j = this.items != null ? this.items.size() : 0;
      for (int k = 0; k < j; k++) {
        // Cell views are created lazily by the adapter.
        ImageGalleryItem localImageGalleryItem = (ImageGalleryItem)this.items.elementAt(k);
        if (localImageGalleryItem.view != null)
          localImageGalleryItem.view.setPadding(i, i, i, i);
      }
    }
  }

  public final void applyGridPadding()
  {
    int i = computePadding();
    if (i != -1) {
      this.width = i;
      setPadding(i, i, i, i);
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
      int j = ValueList.toPixels(10);
      int k = 0;
      while (k < i) {
        paramInt2 += this.thumbHeight;
        if (k + paramInt1 < i)
          paramInt2 += j;
        k += paramInt1;
      }
      setMeasuredDimension(getMeasuredWidth(), paramInt2);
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

  public final void removeAt(int paramInt) {
    this.items.removeElementAt(paramInt);
  }

  public final void setHeight(int paramInt)
  {
    this.layoutParams.height = paramInt;
    setLayoutParams(this.layoutParams);
  }

  public final void setScaleMode(int paramInt)
  {
    this.mScaleMode = paramInt;
  }

  public final void setWeight(float paramFloat)
  {
    this.layoutParams.width = 0;
    this.layoutParams.weight = paramFloat;
    requestLayout();
  }

  public final void setWidth(int paramInt)
  {
    this.layoutParams.width = paramInt;
    setLayoutParams(this.layoutParams);
  }

  public ImageGalleryView(Context paramContext) {
    super(paramContext);
    setNumColumns(-1);
    setGravity(17);
    setVerticalSpacing(verticalSpacing);
    setHorizontalSpacing(horizontalSpacing);
    setColumnWidth(columnWidth);
    this.adapter = new ImageGalleryAdapter(this, paramContext);
    setAdapter(this.adapter);
    setOnItemClickListener(this.clickListener);
    setOnItemSelectedListener(this.selectListener);
    setScrollContainer(false);
  }
}
