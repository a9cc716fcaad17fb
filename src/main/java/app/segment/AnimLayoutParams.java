package app.segment;

import android.view.ViewGroup;

/**
 * Layout params of a flex child: its constraints as unit-tagged sizes (AnimationMath; UNSET when not
 * given) and what the flex layout computes from them.
 */
public class AnimLayoutParams extends ViewGroup.LayoutParams {
    public long widthValue = AnimationMath.UNSET;
    public long heightValue = AnimationMath.UNSET;
    public long left = AnimationMath.UNSET;
    public long right = AnimationMath.UNSET;
    public long top = AnimationMath.UNSET;
    public long bottom = AnimationMath.UNSET;
    public long centerX = AnimationMath.UNSET;
    public long centerY = AnimationMath.UNSET;
    public long offset = AnimationMath.UNSET;
    public long minWidth = AnimationMath.UNSET;
    public long maxWidth = AnimationMath.UNSET;
    public long minHeight = AnimationMath.UNSET;
    public long maxHeight = AnimationMath.UNSET;
    public long contentWidth = AnimationMath.UNSET;
    public long contentHeight = AnimationMath.UNSET;
    public int zIndex = 1;
    public Object transform;
    public Object anchorPoint;
    /** Measure specs (width, height) and position that the flex layout computes. */
    public MeasuredBounds bounds = new MeasuredBounds();
    public FlexOverrides overrides;
    public FlexOverrides snapshot;
    public LayoutHandler layoutHandler;

    public AnimLayoutParams(int width, int height) {
        super(width, height);
    }
}
