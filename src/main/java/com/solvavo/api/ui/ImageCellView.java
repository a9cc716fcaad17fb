package com.solvavo.api.ui;

import android.content.Context;

/**
 * The image cell that the image grid and gallery show: an image widget whose image comes from a URL, a file path
 * or a resource name. The widget's cell scale ("stretch", "crop", "fit") and alignment ("top"/"left",
 * "bottom"/"right", "center") take the place of the adapter's default scale type.
 */
public class ImageCellView extends ImageWidget {
  private ScaleType cellScaleType;
  private String scale;
  private String alignment;

  public ImageCellView(Context context) {
    super(context);
  }

  public final void setImageUrl(String url) {
    setImage(url);
  }

  public final void setCellScale(String scale) {
    this.scale = scale;
    applyCellScale();
  }

  public final void setCellAlignment(String alignment) {
    this.alignment = alignment;
    applyCellScale();
  }

  private void applyCellScale() {
    String a = alignment == null ? "" : alignment.toLowerCase();
    if ("stretch".equalsIgnoreCase(scale)) {
      cellScaleType = ScaleType.FIT_XY;
    } else if ("crop".equalsIgnoreCase(scale)) {
      cellScaleType = ScaleType.CENTER_CROP;
    } else if (a.equals("top") || a.equals("left")) {
      cellScaleType = ScaleType.FIT_START;
    } else if (a.equals("bottom") || a.equals("right")) {
      cellScaleType = ScaleType.FIT_END;
    } else if ("fit".equalsIgnoreCase(scale) || a.equals("center")) {
      cellScaleType = ScaleType.FIT_CENTER;
    }
    if (cellScaleType != null) {
      super.setScaleType(cellScaleType);
    }
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    super.setScaleType(cellScaleType != null ? cellScaleType : scaleType);
  }

  /** Lets the image go; the cell shows nothing until it is given a new one. */
  public final void cleanup() {
    setImageDrawable(null);
    bitmapDrawable = null;
    bitmap = null;
    imageBytes = null;
  }
}
