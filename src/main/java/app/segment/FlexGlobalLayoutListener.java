package app.segment;

import android.view.ViewTreeObserver;

/** Records how much of the content area the window frame (e.g. the soft keyboard) hides. */
final class FlexGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FlexLayout owner;

    FlexGlobalLayoutListener(FlexLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.adjustHeight = owner.getObscuredHeight();
        owner.adjustFlag = owner.adjustHeight > 0;
    }
}
