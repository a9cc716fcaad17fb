/*
 * Stand-in for the app platform's widget base type (the runtime's script-side widget; no registry serves it):
 * a table of properties with the native view built from them, and a parent.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class LuaWidget extends LuaTable {
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";

    protected View view;
    private LuaWidget parent;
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

    /** The native view; a plain widget shows its "text" property. */
    public View getWidget() {
        if (view == null) {
            view = new TextView(KonyMain.getActContext());
            applyText();
        }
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
        if (view instanceof TextView) {
            Object text = getTable("text");
            ((TextView) view).setText(text == LuaNil.nil ? "" : String.valueOf(text));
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

    public LuaWidget getParent() {
        return parent;
    }

    public void setParent(LuaWidget parent) {
        this.parent = parent;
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
}
