/*
 * Draws a small text badge onto a caller-supplied canvas at the anchor view's top-right corner.
 * Callers set the text, optionally apply a style, then call draw, which recomputes the badge size
 * from the current text each time. A style can recolor the paints and supply a background drawable
 * that replaces the painted rounded rectangle.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class BadgeDrawer {

  /**
   * Read once at class load and shared by all instances; used only for the display density that
   * scales font sizes.
   */
  private static final Context appContext = KonyMain.getAppContext();

  private View anchor;
  private String text;
  private Paint textPaint;
  private Paint fillPaint;
  private Paint strokePaint;
  private Drawable backgroundDrawable;
  private int horizontalPadding;
  private int inset;
  private int cornerRadius;

  private int ascent;
  private int descent;

  private ValueList style = null;

  public BadgeDrawer(View anchor) {
    horizontalPadding = ValueList.toPixels(5);
    inset = ValueList.toPixels(2);
    cornerRadius = ValueList.toPixels(6);
    this.anchor = anchor;
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextSize(12 * appContext.getResources().getDisplayMetrics().density);
    textPaint.setColor(Color.WHITE);
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    fillPaint.setColor(Color.RED);
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStrokeWidth(2);
  }

  /**
   * setText must run first because the text is dereferenced here. The rect is computed in the
   * anchor's parent coordinates, since getRight and getTop are measured there.
   */
  public final void draw(Canvas canvas) {
    ascent = (int) textPaint.ascent();
    descent = (int) textPaint.descent();
    textPaint.measureText(text);

    int length = text.length();

    // Reset on each draw because the overflow branch below leaves the paint LEFT-aligned.
    textPaint.setTextAlign(Paint.Align.CENTER);

    // With a right edge of 100, inset 4, padding 10 and text 20 wide, the badge spans x 66 to 96.
    int xRect2 = anchor.getRight() - inset;
    int yRect1 = anchor.getTop() + inset;

    // a single character is measured as two so the badge keeps a minimum width
    String txt = (length > 1) ? text : "ab";
    Rect bounds = new Rect();
    textPaint.getTextBounds(txt, 0, txt.length(), bounds);
    int xRect1 = xRect2 - (bounds.width() + horizontalPadding);

    txt = text;
    bounds = new Rect();
    textPaint.getTextBounds(txt, 0, txt.length(), bounds);
    int yRect2 = yRect1 + bounds.height() + horizontalPadding;

    int textX = (xRect1 + xRect2) / 2;
    // ascent is negative, so this centers the glyphs vertically: center 50, ascent -11 and descent
    // 3 give baseline 54.
    int textY = (int) (((yRect1 + yRect2) / 2) - (((textPaint.descent()) + (textPaint.ascent())) / 2));

    // If the badge would start left of the parent's origin, its left edge is pinned at inset and
    // the text is drawn left-aligned.
    if (xRect1 < 0) {
      xRect1 = inset;
      textX = horizontalPadding + inset;
      textPaint.setTextAlign(Paint.Align.LEFT);
    }

    if (backgroundDrawable != null) {
      backgroundDrawable.setBounds(new Rect(xRect1, yRect1, xRect2, yRect2));
      backgroundDrawable.draw(canvas);
    } else {
      RectF rect = new RectF();
      rect.set(xRect1, yRect1, xRect2, yRect2);
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
    }
    canvas.drawText(text, textX, textY, textPaint);
  }

  /**
   * Applies style to badge.
   *
   * @param style    skin providing background image, font size, colors and border width
   */
  public final void applyStyle(ValueList style) {
    // A null style changes nothing, and a style without a background image keeps any drawable from
    // an earlier style.
    this.style = style;
    if (this.style != null) {
      String backgroundImage = this.style.getBackgroundImage();
      if (backgroundImage != null) {
        this.backgroundDrawable = ValueList.loadDrawable(backgroundImage);
      }
      // Font size is scaled by density, while the border width below is applied as given.
      this.textPaint.setTextSize(this.style.getFontSize() * appContext.getResources().getDisplayMetrics().density);
      this.textPaint.setColor(this.style.getFontColor());
      this.fillPaint.setColor(this.style.getBackgroundColor());
      this.strokePaint.setColor(this.style.getBorderColor());
      this.strokePaint.setStrokeWidth(this.style.getBorderWidth());
    }
  }

  public final void setText(String text) {
    this.text = text;
  }
}
