/*
 * Builds the segment widget from script properties and keeps its rows, recycler view, grid layout
 * manager and adapter together. The constructor reads the selection mode and fills the sections
 * from "data". It then creates the view and its layout manager, attaches the adapter, and installs
 * each pair of reveal views whose two properties are both forms. Touch, scroll and reveal notices
 * reach the interface methods, which look up a script callback by key and run it. setData can run
 * again later; it rebuilds the sections in place and tells the adapter.
 */
package app.segment;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.xm;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The segment widget: a list or lane grid of rows copied from a row template, filled from the
 * "data" property (rows as tables keyed by the template's widget ids, or sections as
 * [header, rows(, footer)]). Properties: "selectionBehavior" (0 none, 1 single, 2 multiple),
 * "orientation" (1 vertical, 2 horizontal), the pull and push views ("pullToRefreshView",
 * "releaseToPullRefreshView", "pushToRefreshView", "releaseToPushRefreshView") and the script
 * callbacks (onRowClick, scroll events, onReachingBeginning/End, onPull, onPush).
 */
public class SegmentController extends LuaWidget implements EventSink, ScrollListener, ScrollEventListener {
    /**
     * Static, so it is shared by every segment instance.
     */
    static String rowEventKey = "onRowClick";
    SegmentData segmentData;
    /**
     * The same Vector is handed to segmentData, and setData clears and refills it in place, so
     * segmentData sees each new data set without being rebuilt.
     */
    Vector sections = new Vector();
    SegmentRecyclerView segmentView;
    SkinnedListAdapter adapter;
    SegmentGridLayoutManager layoutManager;
    final WidgetDataBinder dataBinder = new WidgetDataBinder(this);
    private final Form rowTemplate;
    private final Form headerTemplate;
    private final ScrollHandler rowHandler = new ScrollHandler(this);
    private boolean topViews;
    private boolean bottomViews;

    public SegmentController(LuaTable props, Form rowTemplate, Form headerTemplate) {
        super(props);
        this.rowTemplate = rowTemplate;
        // Without a header template, section headers and footers are drawn with the row template.
        this.headerTemplate = headerTemplate != null ? headerTemplate : rowTemplate;
        segmentData = new SegmentData(sections);
        // The mode is kept in segmentData.offset, and any non-zero mode makes rows selectable: 2.0
        // gives offset 2 and selectable; an absent value gives 0 and not selectable.
        Object mode = ArgUtils.convert(getTable("selectionBehavior"), ArgUtils.TYPE_NUMBER);
        segmentData.offset = mode == null ? 0 : ((Double) mode).intValue();
        segmentData.rowSelectable = segmentData.offset != 0;
        // Runs before the adapter exists, which is why setData checks adapter for null.
        setData(getTable("data"));

        Context context = KonyMain.getActivityContext();
        segmentView = new SegmentRecyclerView(context);
        // Only a Double equal to 2.0 selects orientation 2; an absent value, a string or any other
        // number gives 1.
        layoutManager = new SegmentGridLayoutManager(Double.valueOf(2).equals(getTable("orientation")) ? 2 : 1, null, segmentView);
        layoutManager.addHeader(this);
        segmentView.setLayoutManager(layoutManager);
        adapter = new RowAdapter();
        segmentView.setAdapter(adapter);
        segmentView.setTouchCallback(this);
        // An end is enabled only when both of its properties are Forms; these flags are what
        // isTopEnabled and isBottomEnabled report.
        topViews = getTable("pullToRefreshView") instanceof Form && getTable("releaseToPullRefreshView") instanceof Form;
        bottomViews = getTable("pushToRefreshView") instanceof Form && getTable("releaseToPushRefreshView") instanceof Form;
        if (topViews) {
            segmentView.setTopHeaders(revealView(context, "pullToRefreshView"), revealView(context, "releaseToPullRefreshView"));
        }
        if (bottomViews) {
            segmentView.setBottomFooters(revealView(context, "pushToRefreshView"), revealView(context, "releaseToPushRefreshView"));
        }
        segmentView.setScrollEventListener(this);
    }

    /**
     * Wraps the form's widget in a FlexLayout built with -1, -1 params, and sizes the child at
     * 100% on both axes.
     */
    private FlexLayout revealView(Context context, String key) {
        FlexLayout layout = new FlexLayout(context);
        layout.setSelfLayoutParams(new AnimLayoutParams(-1, -1));
        AnimLayoutParams fill = new AnimLayoutParams(0, 0);
        fill.widthValue = AnimationMath.parseSize("100%");
        fill.heightValue = fill.widthValue;
        layout.addViewWithParams(((Form) getTable(key)).getWidget(), fill);
        return layout;
    }

    /** Replaces the rows with the given data table. */
    public final void setData(Object data) {
        sections.clear();
        // Template entries 0 (row) and 1 (header) are put into idMap again on every call.
        segmentData.idMap.put(0, templateItem(rowTemplate));
        segmentData.idMap.put(1, templateItem(headerTemplate));
        segmentData.sectioned = false;
        SectionData plain = null;
        if (data instanceof LuaTable) {
            // Every list entry is cast to LuaTable, so a non-table entry throws
            // ClassCastException.
            for (Object entry : ((LuaTable) data).list) {
                LuaTable table = (LuaTable) entry;
                // A table with no keys and two or more list entries is a section: header, rows and
                // optional footer. Anything else is a plain row. Consecutive plain rows share one
                // section until a real section ends it. For example, [r1, r2, [h, {r3}], r4] gives
                // three sections: {r1, r2}, then h with r3, then {r4}.
                if (table.map.isEmpty() && table.list.size() >= 2) {
                    SectionData section = new SectionData(rowItem(table.list.get(0), 1));
                    section.items = rows((LuaTable) table.list.get(1));
                    if (table.list.size() > 2) {
                        section.footer = rowItem(table.list.get(2), 1);
                    }
                    sections.add(section);
                    segmentData.sectioned = true;
                    plain = null;
                } else {
                    if (plain == null) {
                        plain = new SectionData();
                        plain.items = new Vector();
                        sections.add(plain);
                    }
                    plain.items.add(new ItemWrapper(rowItem(table, 0)));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private Vector rows(LuaTable table) {
        Vector items = new Vector();
        for (Object row : table.list) {
            items.add(new ItemWrapper(rowItem(row, 0)));
        }
        return items;
    }

    private SegmentItem templateItem(Form template) {
        SegmentItem item = new SegmentItem();
        item.rowWidget = template;
        return item;
    }

    /** Index 0 is a row, 1 a section header or footer (disabled, shown with the header template). */
    private SegmentItem rowItem(Object data, int index) {
        SegmentItem item = templateItem(index == 0 ? rowTemplate : headerTemplate);
        item.index = index;
        // Data that is not a table becomes an empty table, so binding finds no cells for it.
        item.rowTag = data instanceof LuaTable ? data : new LuaTable();
        if (index == 1) {
            item.rowHolder = new HeaderInfo();
        }
        return item;
    }

    @Override
    public View getWidget() {
        return segmentView;
    }

    /** The script callback or value stored under a property key, LuaNil.nil when absent. */
    final Object onApi(String key) {
        return getTable(key);
    }

    private void callback(String key, Object... args) {
        Object callback = onApi(key);
        // Only Function values run; anything else, LuaNil.nil included, is ignored. A failure in
        // the script is rethrown unchecked.
        if (callback instanceof Function) {
            try {
                ((Function) callback).execute(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Copies the changed properties of a row widget into its cell table. */
    final void repaintCell(LuaTable cell, LuaTable properties) {
        // Incoming values overwrite keys already present; keys absent from properties keep their
        // old values.
        cell.map.putAll(properties.map);
    }

    /** Shows a row container as selected when its row is selected. */
    final void updateSelectionState(Form container, Hashtable rowData) {
        boolean selected = false;
        // Matches rows by identity of their cell map and scans every item, so the last match
        // decides. Selection is read from item.expanded.
        for (int i = 0; i < segmentData.getItemCount(); i++) {
            SegmentItem item = segmentData.getItem(i);
            if (item.rowTag instanceof LuaTable && ((LuaTable) item.rowTag).map == rowData) {
                selected = item.expanded;
            }
        }
        container.getWidget().setSelected(selected);
    }

    /** Rows bound to a changed data key are bound again. */
    final void bindDataToWidget(xm widgetType, String key) {
        // Skipped while the view is computing layout, because RecyclerView rejects adapter
        // notifications then. The key is passed as the payload for every item.
        if (!segmentView.isComputingLayout()) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), key);
        }
    }

    final AnimLayoutParams getRowParams(int index) {
        SegmentItem item = segmentData.getItem(index);
        // Null when the index has no item, the item has no bound view, or the view's params are
        // not AnimLayoutParams.
        Object params = item == null || item.itemView == null ? null : item.itemView.getLayoutParams();
        return params instanceof AnimLayoutParams ? (AnimLayoutParams) params : null;
    }

    @Override
    public void onEvent(String eventName) {
        // The event name is used directly as the callback key.
        callback(eventName, this);
    }

    @Override
    public void onScrollStart(int axis) {
        // The axis is ignored; both axes fire the same callback.
        callback("onReachingBeginning", this);
    }

    @Override
    public void onScrollEnd(int axis) {
        callback("onReachingEnd", this);
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onResetLayout() {
        callback("onPull", this);
    }

    @Override
    public void onInvalidate() {
        callback("onPush", this);
    }

    @Override
    public boolean isTopEnabled() {
        return topViews;
    }

    @Override
    public boolean isBottomEnabled() {
        return bottomViews;
    }

    private final class RowAdapter extends SkinnedListAdapter {
        RowAdapter() {
            super(segmentData, SegmentController.this);
        }

        /** Shows each cell of the row data on the template widget of the same id. */
        @Override
        protected void bindWidget(ItemViewHolder holder, Hashtable data, Form template) {
            // Keys are cast to String, and keys with no child of that id are skipped. Each
            // matching child is filled and gets dataBinder as its row listener, together with the
            // row.
            for (Object key : data.keySet()) {
                LuaWidget child = holder.widget.getChildWidget((String) key);
                if (child != null) {
                    WidgetRow row = new WidgetRow(holder.itemView, (String) key, data.get(key), holder.widget);
                    row.applyData(child, row.value);
                    child.setRowListener(dataBinder, row);
                }
            }
        }

        @Override
        protected void onSelectionChanged(int section, int row, boolean selected) {
            try {
                // The script handler receives the controller, section, row and new selection
                // state, in that order.
                rowHandler.execute(new Object[] {SegmentController.this, section, row, selected});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
