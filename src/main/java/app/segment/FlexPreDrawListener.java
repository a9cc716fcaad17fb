package app.segment;

import android.view.ViewTreeObserver;

/**
 * Fires once before the next draw of a FlexLayout, when its wrapper is measured, and repeats the last
 * scroll request (scrollToIndex, scrollToPosition, scrollToChild or setScrollOffsets) so that a
 * request made before the layout had a size takes effect.
 */
final class FlexPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final FlexLayout owner;

    FlexPreDrawListener(FlexLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        owner.getViewTreeObserver().removeOnPreDrawListener(this);
        switch (owner.pendingScrollType) {
            case 1:
                owner.scrollToIndex(owner.pendingScrollValue);
                break;
            case 2:
                owner.scrollToPosition(owner.pendingScrollValue);
                break;
            case 3:
                owner.scrollToChild(owner.scrollTargetView, owner.smoothScrollToView);
                break;
            case 4:
                owner.setScrollOffsets(owner.targetX, owner.targetY, owner.smoothScroll);
                break;
            default:
                break;
        }
        return true;
    }
}
