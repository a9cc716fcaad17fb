package app.segment;

import android.view.View;

/** What the flex helpers place children in: a FlexLayout or a FlexLayoutManager. */
public interface FlexContainer {
    int getChildCount();

    View getChildAt(int index);

    long getDimensionMode();

    int getEffectiveWidth();

    int getEffectiveHeight();

    int getLayoutWidth();

    int getLayoutHeight();

    int[] measureChild(View child, AnimLayoutParams params);
}
