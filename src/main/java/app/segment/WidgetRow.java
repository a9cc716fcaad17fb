package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/**
 * Links a widget of a row to the row: its view, the data key it shows, the value it holds and the
 * row's container widget.
 */
public class WidgetRow {
    public View itemView;
    public String key;
    public Object value;
    public LuaWidget container;

    public WidgetRow(View itemView, String key, Object value, LuaWidget container) {
        this.itemView = itemView;
        this.key = key;
        this.value = value;
        this.container = container;
    }

    /** Shows data on the widget and keeps it as this row's value. */
    public void applyData(LuaWidget widget, Object data) {
        if (data instanceof com.solvavo.vm.LuaTable) {
            widget.map.putAll(((com.solvavo.vm.LuaTable) data).map);
            widget.setTable("text", widget.getTable("text"));
        } else {
            widget.setTable("text", data);
        }
        this.value = data;
    }
}
