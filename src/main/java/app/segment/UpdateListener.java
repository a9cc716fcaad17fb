package app.segment;

import android.animation.ValueAnimator;

/** Lays the animated view out again after each frame, so new sizes and positions show. */
final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final WidgetAnimation owner;

    UpdateListener(WidgetAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (owner.view != null) {
            owner.view.requestLayout();
        }
    }
}
