package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/**
 * A 2D or 3D transform: scale, translation (pixels, or sizes resolved against the view), rotation
 * about z, and a rotation about an axis for 3D. One made "from the widget" takes the widget's
 * transform when first resolved.
 */
public class TransformState {
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float translateX;
    public float translateY;
    public long translateXSize = AnimationMath.UNSET;
    public long translateYSize = AnimationMath.UNSET;
    public float rotate;
    public float axisX;
    public float axisY;
    public float axisZ;
    public float rotation;
    public boolean is3d;
    private boolean fromWidget;

    public TransformState() {
    }

    public TransformState(boolean fromWidget) {
        this.fromWidget = fromWidget;
    }

    public void resolve(LuaWidget widget) {
        if (fromWidget) {
            fromWidget = false;
            Object current = widget.getTransform();
            if (current instanceof TransformState) {
                TransformState from = (TransformState) current;
                scaleX = from.scaleX;
                scaleY = from.scaleY;
                translateX = from.translateX;
                translateY = from.translateY;
                rotate = from.rotate;
                axisX = from.axisX;
                axisY = from.axisY;
                axisZ = from.axisZ;
                rotation = from.rotation;
                is3d = from.is3d;
            }
        }
        View view = widget.getWidget();
        if (view != null && translateXSize != AnimationMath.UNSET) {
            translateX = (float) AnimationMath.toPixels(translateXSize, AnimationMath.DEFAULT, view.getWidth());
        }
        if (view != null && translateYSize != AnimationMath.UNSET) {
            translateY = (float) AnimationMath.toPixels(translateYSize, AnimationMath.DEFAULT, view.getHeight());
        }
    }
}
