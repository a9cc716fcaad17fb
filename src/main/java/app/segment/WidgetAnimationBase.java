package app.segment;

import android.animation.TimeInterpolator;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;

import java.util.Map;
import java.util.TreeMap;

/**
 * State and shared steps of a widget animation: the options of play (times in ms), the callbacks,
 * applying a whole keyframe and resolving flex values to pixels.
 */
public abstract class WidgetAnimationBase {
    LuaWidget widget;
    View view;
    /** Steps of keyframes: each a TreeMap of time (0-100) to the values (AnimationValue by property id). */
    SparseArray keyframes;
    int measuredWidth;
    int measuredHeight;
    int animationDuration;
    int delay;
    /** 0 normal, 1 reverse, 2 alternate, 3 alternate-reverse. */
    int direction;
    /** 0 forwards, 1 backwards, 2 both, 3 none. */
    int fillMode;
    /** 0 forever; -1 when not given. */
    int iterationCount;
    Object startCallback;
    Object endCallback;
    Object iterationEndCallback;
    /** Modes handed to applyFrame for the start and the end frame. */
    int startMode;
    int endMode;

    public abstract void play(SparseArray keyframes, boolean shouldStart, Object options, Object events);

    public abstract void cleanAnimations(boolean isFinalState);

    public abstract Object getAnimator();

    /**
     * Applies every value of the last (which 0) or first (which 1) keyframe of each step. The mode
     * is the host's start or end mode; both apply the frame the same way.
     */
    final void applyFrame(SparseArray keyframes, int which, int mode) {
        ColorEvaluator evaluator = new ColorEvaluator((WidgetAnimation) this, widget);
        for (int i = 0; i < keyframes.size(); i++) {
            TreeMap frames = (TreeMap) keyframes.valueAt(i);
            Map.Entry frame = which == 0 ? frames.lastEntry() : frames.firstEntry();
            if (frame != null) {
                SparseArray values = (SparseArray) frame.getValue();
                for (int j = 0; j < values.size(); j++) {
                    AnimationValue value = (AnimationValue) values.valueAt(j);
                    evaluator.evaluate(1.0f, value, value);
                }
            }
        }
    }

    /** 1 ease in, 2 ease out, 3 ease in and out, anything else linear. */
    final TimeInterpolator getInterpolator(Object interpolator) {
        int type = interpolator instanceof Number ? ((Number) interpolator).intValue() : 0;
        switch (type) {
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new DecelerateInterpolator();
            case 3:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    /** The property's current value in pixels, from the view's layout; fallback without a view. */
    final float computeValue(int fallback, int property) {
        if (view == null) {
            return fallback;
        }
        View parent = (View) view.getParent();
        int parentWidth = parent != null ? parent.getWidth() : 0;
        int parentHeight = parent != null ? parent.getHeight() : 0;
        switch (property) {
            case 0:
            case 23:
            case 24:
                return view.getHeight();
            case 1:
            case 21:
            case 22:
                return view.getWidth();
            case 3:
                return view.getTop();
            case 4:
                return view.getLeft();
            case 5:
                return parentHeight - view.getBottom();
            case 6:
                return parentWidth - view.getRight();
            case 25:
                return view.getLeft() + view.getWidth() / 2.0f;
            case 26:
                return view.getTop() + view.getHeight() / 2.0f;
            default:
                return fallback;
        }
    }

    /** A flex value in pixels against the parent's width (horizontal properties) or height. */
    final float toPixels(AnimationValue value) {
        if (Float.isNaN(value.value)) {
            return computeValue(0, value.propertyName);
        }
        View parent = view != null ? (View) view.getParent() : null;
        int p = value.propertyName;
        boolean horizontal = p == 1 || p == 4 || p == 6 || p == 21 || p == 22 || p == 25;
        int reference = parent == null ? 0 : horizontal ? parent.getWidth() : parent.getHeight();
        return (float) AnimationMath.toPixels(AnimationMath.make(value.value, value.unit), AnimationMath.DEFAULT, reference);
    }

    /** Sets a flex size or position (property id) on the widget, in pixels. */
    final void applyFlexValue(int property, float pixels) {
        Double value = Double.valueOf(pixels);
        long px = AnimationValue.UNIT_PX;
        switch (property) {
            case 0: widget.setFlexHeight(value, px); break;
            case 1: widget.setFlexWidth(value, px); break;
            case 3: widget.setFlexTop(value, px); break;
            case 4: widget.setFlexLeft(value, px); break;
            case 5: widget.setFlexBottom(value, px); break;
            case 6: widget.setFlexRight(value, px); break;
            case 21: widget.setFlexMinWidth(value, px); break;
            case 22: widget.setFlexMaxWidth(value, px); break;
            case 23: widget.setFlexMinHeight(value, px); break;
            case 24: widget.setFlexMaxHeight(value, px); break;
            case 25: widget.setFlexCenterX(value, px); break;
            case 26: widget.setFlexCenterY(value, px); break;
            default: break;
        }
    }

    /** Calls a script callback with this animation and the elapsed time in ms. */
    final void fireCallback(Object callback, long elapsed) {
        try {
            ((Function) callback).execute(new Object[]{this, Double.valueOf(elapsed)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
