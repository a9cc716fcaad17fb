/*
 * Shows a blurred, tinted snapshot of a target view. On the first draw where the target is
 * measured, onDraw renders the target into a bitmap scaled down by downsampleFactor, blurs it with
 * a RenderScript intrinsic, draws it scaled back up and paints the tint over it. Once captured is
 * true, later draws paint nothing. Setting captured back to false makes the next draw capture
 * again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public final class BlurView extends View {
  private ScriptIntrinsicBlur blurScript;

  private int downsampleFactor;

  private RenderScript renderScript;

  private int tintColor;

  private int drawColor;

  public boolean captured;

  private Bitmap sourceBitmap;
  private Bitmap blurredBitmap;
  private Allocation inputAllocation;
  private Allocation outputAllocation;

  private Canvas scaledCanvas;

  private View target;

  public final void setTarget(View target) {
    this.target = target;
  }

  public BlurView(Context context) {
    super(context);
    tintColor = Color.parseColor("#227F7F7F");
    captured = false;
    renderScript = RenderScript.create(context);
    blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    downsampleFactor = 2;
    drawColor = tintColor;

    // Maximum elevation draws this view above its siblings on Lollipop and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setZ(Float.MAX_VALUE);
    }
  }

  /**
   * Passed straight to the blur script and used by the next capture.
   */
  public final void setBlurRadius(float radius) {
    blurScript.setRadius(radius);
  }

  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (!captured) {
      if (target != null) {
        int width = target.getMeasuredWidth();
        int height = target.getMeasuredHeight();

        // A target measured smaller than the factor, or not yet measured, would give a zero size,
        // which createBitmap refuses; no bitmap is made then, and a later draw captures it.
        boolean hasInit = width >= downsampleFactor && height >= downsampleFactor;
        // With factor 2, a 1080 by 1920 target gives 540 by 960 bitmaps.
        sourceBitmap = hasInit ? Bitmap.createBitmap(width / downsampleFactor, height / downsampleFactor, Bitmap.Config.ARGB_8888) : null;
        if (sourceBitmap != null) {
          blurredBitmap = Bitmap.createBitmap(width / downsampleFactor, height / downsampleFactor, Bitmap.Config.ARGB_8888);
          if (blurredBitmap != null) {
            scaledCanvas = new Canvas(sourceBitmap);
            // Scaling by 1/factor makes the full-size target drawing fit the smaller bitmap.
            scaledCanvas.scale(1 / (float) downsampleFactor, 1 / (float) downsampleFactor);
          } else {
            hasInit = false;
          }
        } else {
          hasInit = false;
        }

        if (hasInit) {
          captured = true;
          target.draw(scaledCanvas);

          inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
          outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
          inputAllocation.copyFrom(sourceBitmap);

          blurScript.setInput(inputAllocation);
          blurScript.forEach(outputAllocation);
          outputAllocation.copyTo(blurredBitmap);
          // Each capture makes its own allocations, so they are released once copied out.
          inputAllocation.destroy();
          outputAllocation.destroy();

          // Scaling up by the factor stretches the small blurred bitmap back over the target's
          // full size, and restore keeps the tint unscaled.
          canvas.save();
          canvas.scale(downsampleFactor, downsampleFactor);
          canvas.drawBitmap(blurredBitmap, 0, 0, null);
          canvas.restore();
        }

        // The tint is drawn even when no snapshot could be made, as long as a target is set.
        canvas.drawColor(drawColor);
      }
    }
  }
}
