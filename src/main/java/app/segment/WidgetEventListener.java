package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.xm;
import com.solvavo.vm.LuaTable;

/**
 * Told by the host when a row widget's properties change.
 */
public interface WidgetEventListener {
    void bindRow(LuaWidget widget, WidgetRow row, LuaTable properties);

    void onWidgetDataChanged(xm widgetType, String key);
}
