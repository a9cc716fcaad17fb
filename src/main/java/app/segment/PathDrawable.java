package app.segment;

import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * A background drawn inside a clip path (rounded corners); the container clips its children to it.
 */
public abstract class PathDrawable extends Drawable {
    public abstract Path getPath();
}
