/*
 * Looks up a child view, and a child's position, by index.
 */
package app.segment;

import android.view.View;

abstract public interface ViewProvider {

    View getChildAt(int index);
    int getChildPosition(int index);

}
