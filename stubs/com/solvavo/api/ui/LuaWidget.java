/*
 * Stand-in for the app platform's widget base type (the runtime's script-side widget; no registry serves it):
 * a table of properties, the native view they apply to and a parent. Flex sizes go to the view's
 * AnimLayoutParams, opacity, transform and background to the view itself.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;

import com.solvavo.vm.LuaTable;

import java.util.HashSet;

import app.segment.AnimLayoutParams;
import app.segment.AnimationMath;
import app.segment.FlexLayout;
import app.segment.ValueTypes;

public class LuaWidget extends LuaTable {
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    public static final String ATTR_WIDGET_TRANSFORM = "transform";
    public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
    public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
    public static final String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";
    public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
    public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";

    protected View view;
    private LuaWidget parent;
    public ValueList widgetSkin = new ValueList(0);
    private final HashSet<Integer> styled = new HashSet<>();
    public xm segUIWidgetType;
    private app.segment.WidgetEventListener rowListener;
    private app.segment.WidgetRow row;

    public LuaWidget() {
    }

    public LuaWidget(LuaTable props) {
        if (props != null) {
            map.putAll(props.map);
        }
    }

    public View getWidget() {
        return view;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if ("text".equals(key)) {
            applyText();
        }
    }

    private void applyText() {
        Object text = getTable("text");
        if (view instanceof TextView && text != LuaNil.nil) {
            ((TextView) view).setText(String.valueOf(text));
        }
    }

    /** A widget shown in a segment row tells the segment's listener when the script sets its properties. */
    public void setRowListener(app.segment.WidgetEventListener listener, app.segment.WidgetRow row) {
        this.rowListener = listener;
        this.row = row;
    }

    /** A property set from the script side. */
    public void setProperty(String key, Object value) {
        setTable(key, value);
        if (rowListener != null) {
            LuaTable changed = new LuaTable();
            changed.setTable(key, value);
            rowListener.bindRow(this, row, changed);
        }
    }

    /** Input widgets (text boxes and the like) have a "text" default property the user edits. */
    public boolean isInputWidget() {
        return Boolean.TRUE.equals(getTable("isInput"));
    }

    public String getWidgetDefaultProperty() {
        return "text";
    }

    public Object getWidgetDefaultPropertyValue(String property) {
        return getTable(property);
    }

    public xm getSegUIWidgetType() {
        return segUIWidgetType;
    }

    /** A text view shows the widget's "text" property. */
    public void setWidget(View view) {
        this.view = view;
        applyText();
    }

    public LuaWidget getParent() {
        return parent;
    }

    public void setParent(LuaWidget parent) {
        this.parent = parent;
    }

    public boolean isParentTypeFlex() {
        return view != null && view.getParent() instanceof FlexLayout;
    }

    /** Whether a style property (29 background, 31-34 border and radius) was set on this widget. */
    public boolean isAnimated(int property) {
        return styled.contains(property);
    }

    private AnimLayoutParams params() {
        return (AnimLayoutParams) view.getLayoutParams();
    }

    /** unit -1: the value as the script set it; else the size in that unit (pixels here), NaN if unset. */
    private Object getFlex(String key, long unit) {
        if (unit == -1L) {
            return getTable(key);
        }
        AnimLayoutParams p = params();
        long[] sizes = {p.widthValue, p.heightValue, p.top, p.bottom, p.left, p.right, p.maxHeight, p.minHeight,
                p.maxWidth, p.minWidth, p.centerX, p.centerY};
        int index = flexIndex(key);
        View parentView = (View) view.getParent();
        int reference = index == 0 || index == 4 || index == 5 || index == 8 || index == 9 || index == 10
                ? parentView.getMeasuredWidth() : parentView.getMeasuredHeight();
        return sizes[index] == AnimationMath.UNSET ? Double.NaN : AnimationMath.toPixels(sizes[index], AnimationMath.DEFAULT, reference);
    }

    private static int flexIndex(String key) {
        String[] keys = {ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_TOP, ATTR_WIDGET_BOTTOM, ATTR_WIDGET_LEFT,
                ATTR_WIDGET_RIGHT, ATTR_WIDGET_MAX_HEIGHT, ATTR_WIDGET_MIN_HEIGHT, ATTR_WIDGET_MAX_WIDTH,
                ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY};
        return java.util.Arrays.asList(keys).indexOf(key);
    }

    /** unit -1: a script value ("50dp", "10%", a number or nil); else a number in that unit. */
    private void setFlex(String key, Object value, long unit) {
        long size;
        if (unit == -1L) {
            setTable(key, value);
            size = AnimationMath.parseSize(value);
        } else {
            size = AnimationMath.make(((Number) value).doubleValue(), unit);
        }
        AnimLayoutParams p = params();
        switch (flexIndex(key)) {
            case 0: p.widthValue = size; break;
            case 1: p.heightValue = size; break;
            case 2: p.top = size; break;
            case 3: p.bottom = size; break;
            case 4: p.left = size; break;
            case 5: p.right = size; break;
            case 6: p.maxHeight = size; break;
            case 7: p.minHeight = size; break;
            case 8: p.maxWidth = size; break;
            case 9: p.minWidth = size; break;
            case 10: p.centerX = size; break;
            default: p.centerY = size; break;
        }
        view.requestLayout();
    }

    public Object getFlexWidth(long unit) { return getFlex(ATTR_WIDGET_WIDTH, unit); }
    public Object getFlexHeight(long unit) { return getFlex(ATTR_WIDGET_HEIGHT, unit); }
    public Object getFlexTop(long unit) { return getFlex(ATTR_WIDGET_TOP, unit); }
    public Object getFlexBottom(long unit) { return getFlex(ATTR_WIDGET_BOTTOM, unit); }
    public Object getFlexLeft(long unit) { return getFlex(ATTR_WIDGET_LEFT, unit); }
    public Object getFlexRight(long unit) { return getFlex(ATTR_WIDGET_RIGHT, unit); }
    public Object getFlexMaxHeight(long unit) { return getFlex(ATTR_WIDGET_MAX_HEIGHT, unit); }
    public Object getFlexMinHeight(long unit) { return getFlex(ATTR_WIDGET_MIN_HEIGHT, unit); }
    public Object getFlexMaxWidth(long unit) { return getFlex(ATTR_WIDGET_MAX_WIDTH, unit); }
    public Object getFlexMinWidth(long unit) { return getFlex(ATTR_WIDGET_MIN_WIDTH, unit); }
    public Object getFlexCenterX(long unit) { return getFlex(ATTR_WIDGET_CENTERX, unit); }
    public Object getFlexCenterY(long unit) { return getFlex(ATTR_WIDGET_CENTERY, unit); }

    public void setFlexWidth(Object value, long unit) { setFlex(ATTR_WIDGET_WIDTH, value, unit); }
    public void setFlexHeight(Object value, long unit) { setFlex(ATTR_WIDGET_HEIGHT, value, unit); }
    public void setFlexTop(Object value, long unit) { setFlex(ATTR_WIDGET_TOP, value, unit); }
    public void setFlexBottom(Object value, long unit) { setFlex(ATTR_WIDGET_BOTTOM, value, unit); }
    public void setFlexLeft(Object value, long unit) { setFlex(ATTR_WIDGET_LEFT, value, unit); }
    public void setFlexRight(Object value, long unit) { setFlex(ATTR_WIDGET_RIGHT, value, unit); }
    public void setFlexMaxHeight(Object value, long unit) { setFlex(ATTR_WIDGET_MAX_HEIGHT, value, unit); }
    public void setFlexMinHeight(Object value, long unit) { setFlex(ATTR_WIDGET_MIN_HEIGHT, value, unit); }
    public void setFlexMaxWidth(Object value, long unit) { setFlex(ATTR_WIDGET_MAX_WIDTH, value, unit); }
    public void setFlexMinWidth(Object value, long unit) { setFlex(ATTR_WIDGET_MIN_WIDTH, value, unit); }
    public void setFlexCenterX(Object value, long unit) { setFlex(ATTR_WIDGET_CENTERX, value, unit); }
    public void setFlexCenterY(Object value, long unit) { setFlex(ATTR_WIDGET_CENTERY, value, unit); }

    public float getOpacity() {
        return view.getAlpha();
    }

    public void setOpacity(float opacity) {
        view.setAlpha(opacity);
    }

    public float getZIndex() {
        return params().zIndex;
    }

    public void setZIndex(float zIndex) {
        params().zIndex = (int) zIndex;
        view.requestLayout();
    }

    public Float getWeight() {
        Object weight = getTable("weight");
        return weight instanceof Number ? ((Number) weight).floatValue() : 0f;
    }

    public Object getTransform() {
        return params().transform;
    }

    public void setTransform(Object transform) {
        params().transform = transform;
        ValueTypes.applyTransform(view, transform, params().anchorPoint);
    }

    public Object getAnchorPointValues() {
        return params().anchorPoint;
    }

    public void setAnchorPointValues(Object anchor) {
        params().anchorPoint = anchor;
        ValueTypes.applyTransform(view, params().transform, anchor);
    }

    public Object getBackgroundColor() {
        return getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    public Object getDefaultBackgroundColor() {
        Object color = getBackgroundColor();
        return color instanceof String ? color : null;
    }

    /** A colour string, an ARGB Integer or nil (no background). */
    public void setBackgroundColor(Object color) {
        styled.add(29);
        if (color instanceof String) {
            setTable(ATTR_WIDGET_BACKGROUND_COLOR, color);
        }
        if (color instanceof String || color instanceof Number) {
            view.setBackgroundColor(ColorParser.parseColor(color));
        } else {
            view.setBackground(null);
        }
    }

    public Object getBorderColor() {
        return getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public void setBorderColor(Object color) {
        styled.add(33);
        setTable(ATTR_WIDGET_BORDER_COLOR, color);
    }

    public Object getBorderWidth() {
        return getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    public void setBorderWidth(Object width) {
        styled.add(32);
        setTable(ATTR_WIDGET_BORDER_WIDTH, width);
    }

    public Object getCornerRadius() {
        return getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    public void setCornerRadius(Object radius) {
        styled.add(34);
        setTable(ATTR_WIDGET_CORNER_RADIUS, radius);
    }

    public Object getGradientBorder() {
        return getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    public Object getDefaultGradientBorderColor() {
        Object gradient = getGradientBorder();
        return gradient instanceof LuaTable ? gradient : null;
    }

    public void setGradientBackground(int[] colors, int angle, float[] stops) {
        styled.add(29);
        GradientDrawable drawable = new GradientDrawable(angle == 90 ? GradientDrawable.Orientation.BOTTOM_TOP
                : GradientDrawable.Orientation.TOP_BOTTOM, colors);
        view.setBackground(drawable);
    }

    public void setGradientBorder(int[] colors, int angle, float[] stops) {
        styled.add(31);
    }

    /** {colors = {hex, ...}, angle = n, colorStops = {n, ...}} of a gradient table; null when absent. */
    public int[] getGradientBackgroundColors(Object gradient) {
        Object colors = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colors") : null;
        if (!(colors instanceof LuaTable)) {
            return null;
        }
        int[] result = new int[((LuaTable) colors).size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ColorParser.parseColor(((LuaTable) colors).list.get(i));
        }
        return result;
    }

    public int getGradientBackgroundAngle(Object gradient) {
        Object angle = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("angle") : null;
        return angle instanceof Number ? ((Number) angle).intValue() : -1;
    }

    public float[] getGradientBackgroundColorStops(Object gradient) {
        Object stops = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colorStops") : null;
        if (!(stops instanceof LuaTable)) {
            return null;
        }
        float[] result = new float[((LuaTable) stops).size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Number) ((LuaTable) stops).list.get(i)).floatValue();
        }
        return result;
    }
}
