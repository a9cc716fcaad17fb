/*
 * Fills its whole bounds with a linear gradient. The shader is rebuilt whenever the bounds change,
 * so draw only paints the rectangle with the prepared paint. Alpha and colour filter are set on
 * that same paint.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A linear gradient background: angle in degrees (0 runs bottom to top, 90 left to right, 180 top
 * to bottom), colours and their stops (0..1).
 */
public class GradientBackground extends Drawable {
    private final int angle;
    private final int[] colors;
    private final float[] stops;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientBackground(int angle, int[] colors, float[] stops) {
        this.angle = angle;
        this.colors = colors;
        this.stops = stops;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        double radians = Math.toRadians(angle);
        // The gradient runs through the centre, from centre minus (dx, dy) to centre plus it;
        // minus cosine points it up on a y-down screen. Example: 90 degrees on a 200 by 100 rect
        // gives dx 100 and dy 0, so it runs edge to edge at mid height.
        float dx = (float) Math.sin(radians) * bounds.width() / 2f;
        float dy = (float) -Math.cos(radians) * bounds.height() / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // CLAMP carries the end colours past the line's ends, which covers the corners at diagonal
        // angles; the stops must be null or match the colours in length.
        paint.setShader(new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, colors, stops, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent is reported regardless of the colours given.
        return PixelFormat.TRANSLUCENT;
    }
}
