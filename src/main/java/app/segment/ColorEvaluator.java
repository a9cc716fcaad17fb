/*
 * Acts as the TypeEvaluator of a widget's property animation, but each evaluate call applies the
 * in-between state to the widget as a side effect instead of building a blended value. The start
 * keyframe's property code picks one of WidgetAnimation's interpolate methods, and other codes
 * fall back to linear pixel interpolation. The call then hands back one of the two keyframes
 * themselves.
 */
package app.segment;

import android.animation.TypeEvaluator;

import com.solvavo.api.ui.LuaWidget;

/**
 * Evaluates keyframe values of every animated property (not only colours): each frame it applies
 * the value between two keyframes to the widget, through the animation's interpolate methods for
 * styles and as pixels for flex sizes and positions.
 */
final class ColorEvaluator implements TypeEvaluator<AnimationValue> {
    private final WidgetAnimation animation;
    private final LuaWidget widget;

    ColorEvaluator(WidgetAnimation animation, LuaWidget widget) {
        this.animation = animation;
        this.widget = widget;
    }

    @Override
    public AnimationValue evaluate(float fraction, AnimationValue start, AnimationValue end) {
        // Only the start keyframe's propertyName picks the branch; the end keyframe's code is not
        // checked.
        switch (start.propertyName) {
            case 7:
                WidgetAnimation.interpolateTransform(animation, start, end, fraction);
                break;
            case 27:
                WidgetAnimation.interpolateOpacity(animation, start, end, fraction);
                break;
            case 28:
                WidgetAnimation.interpolateZIndex(animation, start, end, fraction);
                break;
            case 29:
                WidgetAnimation.interpolateBackgroundColor(animation, start, end, fraction);
                break;
            case 30:
                WidgetAnimation.interpolateAnchorPoint(animation, start, end, fraction);
                break;
            case 31:
                // The gradient border and border colour methods also take the property code,
                // passed as the same constant the case matched.
                WidgetAnimation.interpolateGradientBorder(animation, start, end, fraction, 31);
                break;
            case 32:
                WidgetAnimation.interpolateBorderWidth(animation, start, end, fraction);
                break;
            case 33:
                WidgetAnimation.interpolateBorderColor(animation, start, end, fraction, 33);
                break;
            case 34:
                WidgetAnimation.interpolateCornerRadius(animation, start, end, fraction);
                break;
            default:
                // Any code not listed goes through toPixels on both keyframes and is blended
                // linearly, then applied with applyFlexValue. Example: from 100 px to 300 px at
                // fraction 0.25 gives 100 + 200 * 0.25 = 150.
                float from = animation.toPixels(start);
                animation.applyFlexValue(start.propertyName, from + (animation.toPixels(end) - from) * fraction);
                break;
        }
        // The result is one of the keyframes, not a new value: start until the fraction reaches 1,
        // then end, so the animator's last value is the end keyframe.
        return fraction < 1.0f ? start : end;
    }
}
