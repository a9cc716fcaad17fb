package app.segment;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Checks and applies the value types of widget properties: transforms and colours.
 */
public final class ValueTypes {
    private ValueTypes() {
    }

    public static boolean isTransform(Object value) {
        return value instanceof TransformState;
    }

    /** A colour is 6 (RRGGBB) or 8 (RRGGBBAA) hex digits, with or without a leading '#'. */
    public static boolean isValid(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        return (hex.length() == 6 || hex.length() == 8) && hex.matches("[0-9a-fA-F]+");
    }

    /**
     * Puts a transform on the view around the anchor point ({x, y} as fractions of the view's
     * size, the centre when not given). A value that is not a transform puts the view back to none.
     */
    public static void applyTransform(View view, Object transform, Object anchor) {
        TransformState state = isTransform(transform) ? (TransformState) transform : new TransformState();
        float x = 0.5f;
        float y = 0.5f;
        if (anchor instanceof LuaTable) {
            Object ax = ArgUtils.convert(((LuaTable) anchor).getTable("x"), 1);
            Object ay = ArgUtils.convert(((LuaTable) anchor).getTable("y"), 1);
            x = ax != null ? ((Double) ax).floatValue() : x;
            y = ay != null ? ((Double) ay).floatValue() : y;
        }
        view.setPivotX(view.getWidth() * x);
        view.setPivotY(view.getHeight() * y);
        view.setScaleX(state.scaleX);
        view.setScaleY(state.scaleY);
        view.setTranslationX(state.translateX);
        view.setTranslationY(state.translateY);
        if (state.is3d) {
            view.setRotationX(state.axisX * state.rotation);
            view.setRotationY(state.axisY * state.rotation);
            view.setRotation(state.rotate + state.axisZ * state.rotation);
        } else {
            view.setRotationX(0f);
            view.setRotationY(0f);
            view.setRotation(state.rotate);
        }
    }
}
