package app.segment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A skin background filled with one colour inside a rounded outline. A container draws and clips to
 * the outline (getPath), inset by the padding rect; only a drawable not in container mode hands its
 * padding on to the view.
 */
public class PathDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final Path path = new Path();
    private Rect paddingRect = new Rect();
    private boolean containerMode;

    public PathDrawable(int color, float radius) {
        paint.setColor(color);
        this.radius = radius;
    }

    public Path getPath() {
        return path;
    }

    public void setContainerMode(boolean containerMode) {
        this.containerMode = containerMode;
    }

    public void applyPaddingRect(Rect padding) {
        paddingRect = new Rect(padding);
        onBoundsChange(getBounds());
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(containerMode ? new Rect() : paddingRect);
        return !containerMode && !paddingRect.isEmpty();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        path.reset();
        path.addRoundRect(new RectF(bounds.left + paddingRect.left, bounds.top + paddingRect.top,
                bounds.right - paddingRect.right, bounds.bottom - paddingRect.bottom), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
