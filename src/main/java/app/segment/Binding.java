package app.segment;

import android.view.MotionEvent;

/**
 * Sees every touch event that a segment intercepts.
 */
public interface Binding {
    void trackTouch(MotionEvent event);
}
