package app.segment;

import android.view.ViewGroup;

/**
 * Layout values of a flex widget, as unit-tagged longs (AnimationMath); unset is the NaN bit
 * pattern.
 */
public class AnimLayoutParams extends ViewGroup.LayoutParams {
    public long widthValue = AnimationMath.UNSET;
    public long heightValue = AnimationMath.UNSET;

    public AnimLayoutParams(int width, int height) {
        super(width, height);
    }
}
