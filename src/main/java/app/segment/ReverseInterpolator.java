package app.segment;

import android.view.animation.Interpolator;

/** Runs an animation backwards: fraction t becomes 1 - t. */
final class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - input;
    }
}
