/*
 * RecyclerView adapter that builds each row from a copy of a template widget, then binds row data
 * and backgrounds from a shared SegmentData. getItemViewType returns a key that onCreateViewHolder
 * passes to createItemHolder, which looks up the row template in data.idMap. onBindViewHolder runs
 * bindItemHolder, which picks a background from the row's skins and caches it on the holder.
 * Selection state lives in SegmentItem.expanded and data.selectedItem; toggleSelected changes it
 * for ItemClickListener, and isSelected reads it for the accessibility delegate. Every created
 * widget stays in a list until releaseWidgets cleans it up.
 */
package app.segment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class SkinnedListAdapter extends RecyclerView.Adapter {

    /**
     * Also read directly by ItemClickListener; data.offset holds the selection mode.
     */
    public SegmentData data;
    private LuaWidget widget;
    /**
     * Every row widget this adapter created. cleanAnimations and releaseWidgets walk it, and only
     * releaseWidgets empties it.
     */
    private ArrayList<com.solvavo.api.ui.Form> widgets = new ArrayList<com.solvavo.api.ui.Form>();
    private Drawable placeholderDrawable;
    private StateListDrawable defaultDrawable;
    /**
     * One delegate is shared by all rows; it finds each row through the view tag.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new AdapterAccessibilityDelegate(this);
    /**
     * The holder highlighted in mode 1. bindItemHolder sets it for the stored selection, and
     * ItemClickListener restores its background before moving the highlight.
     */
    ItemViewHolder selectedHolder = null;
    private View.OnClickListener clickListener = new ItemClickListener(this);

    @Override
    public int getItemCount() {

        // getItemViewType also calls data.updateItemCount, to detect an empty list.
        return data.updateItemCount();

    }

    public SkinnedListAdapter(SegmentData data, LuaWidget widget){

        this.data = data;
        this.widget = widget;
        // Fully transparent; rebuildDrawables uses it for the selected state.
        this.placeholderDrawable = new ColorDrawable(0);

        // Builds defaultDrawable from the skins data holds right now.
        this.rebuildDrawables();

    }

    /**
     * index is the view type from getItemViewType, used as a key into data.idMap, so each view
     * type has its own template. The template's rowWidget is copied under this adapter's widget.
     * Template widgets are prepared before their view is taken.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int index){

        SegmentItem item = (SegmentItem) this.data.idMap.get(index);
        com.solvavo.api.ui.Form w = (com.solvavo.api.ui.Form) item.rowWidget.createCopy(this.widget);

        if (w instanceof TemplateWidget)
            ArgUtils.prepareTemplate(w, this.widget);

        View v = w.getWidget();

        // Kept so that animations and clones of this copy can be released later.
        this.widgets.add(w);

        return new ItemViewHolder(this, v, w);

    }

    /**
     * Returns the row's new expanded state. In mode 1, tapping row B while row A is selected
     * clears A, rebinds A, and makes B expanded and the selectedItem. Tapping B again keeps it
     * selected, because mode 1 never toggles a row off. Other modes flip the tapped row's flag.
     */
    final boolean toggleSelected(ItemViewHolder holder){

        SegmentItem item = null;
        boolean expanded = false;

        try{

            int position = holder.getAdapterPosition();

            item = this.data.getItem(position);

            if (this.data.offset == 1){

                // single selection: clear the previously selected row first
                if (!item.expanded) {

                    if (this.data.selectedItem != null) {

                        this.data.selectedItem.expanded = false;

                        int prevPos = this.data.indexOf(this.data.selectedItem);

                        if (prevPos != -1)
                            this.notifyItemChanged(prevPos);

                    }

                    item.expanded = true;

                }

                this.data.selectedItem = item;

            }else{

                item.expanded = !item.expanded;

            }

        }catch(IllegalStateException e){}

        return item != null ? item.expanded : expanded;

    }

    /**
     * Whether the holder's row is selected (expanded); false when it has no row.
     */
    final boolean isSelected(ItemViewHolder holder){

        SegmentItem item = this.data.getItem(holder.getAdapterPosition());

        return item != null && item.expanded;

    }

    /**
     * Subclasses bind the row table's map into the holder's widget.
     */
    protected abstract void bindWidget(ItemViewHolder holder, Hashtable wdg, com.solvavo.api.ui.Form w);
    /**
     * ItemClickListener calls this with the row's section, row and expanded state after each tap.
     */
    protected abstract void onSelectionChanged(int section, int row, boolean selected);

    /**
     * Binds row data and picks the background in one of three ways. Selectable items use the
     * normal-drawable cache. Visible items use the selected-drawable cache. All other items get a
     * StateListDrawable with selected, pressed and enabled states (disabled section headers and
     * footers fall through to the normal skin). If the item or the view is
     * null, nothing is bound.
     */
    public void bindItemHolder(ItemViewHolder holder, int position){

        View view = holder.itemView;
        SegmentItem item = this.data.getItem(position);

        // An early return leaves the view's tag and background as they were after the previous
        // bind.
        if (item == null || view == null)
            return;

        HeaderInfo headerInfo = null;

        if (item.selectable){

            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.rowTable);
            this.bindWidget(holder, ((LuaTable)item.rowTag).map, item.rowWidget);
            this.data.applyLayout(holder.widget);

            // Only rows with an accessibility table become focusable. The flag is not cleared for
            // rows without one.
            if (item.rowTable != null)
                view.setFocusable(true);

            Drawable ret = null;
            com.solvavo.api.ui.ValueList source;

            headerInfo = item.rowHolder;
            source = headerInfo != null ? headerInfo.widget : null;

            // A row-holder skin wins over the widget's skin. Its getBackgroundDrawable result is
            // cached and reused while the same skin object comes back.
            if (source != null){

                if (source == holder.normalSkinSource){

                    ret = holder.normalDrawable;

                }else{

                    ret = source.getBackgroundDrawable();

                    holder.normalDrawable = ret;
                    holder.normalSkinSource = source;

                }

            }else{

                // The fallback chain is the widget's own skin, then data.headerWidget. For
                // example, when a widget with skin S is bound for the first time, nothing is
                // cached, so a drawable is created and stored with S. Binding S again reuses it.
                source = holder.widget.getSkin();

                if (source == null)
                    source = this.data.headerWidget;

                if ((holder.normalDrawable != null && holder.normalSkinSource == source) || (holder.normalDrawable != null && holder.normalSkinSource == null && this.data.headerWidget == null)){

                    ret = holder.normalDrawable;

                }else{

                    // A new drawable is made when a skin exists, nothing is cached yet, or the
                    // cache came from a skin. The gradient fallback is built only when there is no
                    // skinless cache.
                    if (source != null || holder.normalDrawable == null || holder.normalSkinSource != null){

                        if (source != null){

                            ret = source.createBackgroundDrawable();

                        }else{

                            // Fixed gradient, used only when no skin is found at all.
                            ret = new GradientBackground(180, new int[]{ -16776961, -1 }, new float[]{ 0f, 1f });
                            holder.normalSkinSource = null;

                        }

                        holder.normalDrawable = ret;

                    }

                    holder.normalSkinSource = source;

                }

            }

            view.setBackgroundDrawable(ret);

        }else if (item.visible){

            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.rowTable);
            this.bindWidget(holder, ((LuaTable)item.rowTag).map, item.rowWidget);
            this.data.applyLayout(holder.widget);

            if (item.rowTable != null)
                view.setFocusable(true);

            Drawable ret = null;
            com.solvavo.api.ui.ValueList source;

            headerInfo = item.rowHolder;
            source = headerInfo != null ? headerInfo.widget : null;

            // Same reuse rule as the selectable branch, but it uses the selected cache pair and
            // falls back to data.footerWidget. This keeps the two kinds of row from overwriting
            // each other's cache on a recycled holder.
            if (source != null){

                if (source == holder.selectedSkinSource){

                    ret = holder.selectedDrawable;

                }else{

                    ret = source.getBackgroundDrawable();

                    holder.selectedDrawable = ret;
                    holder.selectedSkinSource = source;

                }

            }else{

                source = holder.widget.getSkin();

                if (source == null)
                    source = this.data.footerWidget;

                if ((holder.selectedDrawable != null && holder.selectedSkinSource == source) || (holder.selectedDrawable != null && holder.selectedSkinSource == null && this.data.footerWidget == null)){

                    ret = holder.selectedDrawable;

                }else{

                    if (source != null || holder.selectedDrawable == null || holder.selectedSkinSource != null){

                        if (source != null){

                            ret = source.createBackgroundDrawable();

                        }else{

                            ret = new GradientBackground(180, new int[]{ -16776961, -1 }, new float[]{ 0f, 1f });
                            holder.selectedSkinSource = null;

                        }

                        holder.selectedDrawable = ret;

                    }

                    holder.selectedSkinSource = source;

                }

            }

            view.setBackgroundDrawable(ret);

        }else{

            headerInfo = item.rowHolder;
            holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.rowTable);
            this.bindWidget(holder, ((LuaTable)item.rowTag).map, item.rowWidget);

            int option = this.data.offset;

            // A hidden row holder disables the view; no click listener or delegate is installed in
            // this case.
            if (headerInfo != null && !headerInfo.visible){

                view.setEnabled(false);

            }else{

                view.setEnabled(true);
                view.setOnClickListener(this.clickListener);

                // The checkable accessibility delegate is added only in selection modes 1 and 2.
                if (option == 2 || option == 1){

                    ViewCompat.setAccessibilityDelegate(view, this.accessibilityDelegate);

                }

            }

            Drawable ret = null, placeholder = null;
            com.solvavo.api.ui.ValueList rowSkin;

            headerInfo = item.rowHolder;
            rowSkin = headerInfo != null ? headerInfo.widget : null;

            // A new enabled drawable is made only when the row skin differs from the one used at
            // the last bind. Otherwise ret stays null, and the cached selectedStateDrawable is
            // reused below.
            if (rowSkin != null && rowSkin != holder.disabledSkinSource)
                ret = rowSkin.createBackgroundDrawable();
            
            // The transparent placeholder is created once per holder and reused after that.
            placeholder = holder.placeholder != null ? holder.placeholder : new ColorDrawable(0);

            Drawable normal = null, focus = null;

            com.solvavo.api.ui.ValueList source = holder.widget.getSkin();

            if (source == null)
                source = this.data.defaultSkin;

            // The normal drawable is rebuilt when the skin object changed or no list is cached.
            // Nulling normalStateDrawable forces the normal-path list below to be rebuilt.
            if (source != holder.normalSkin || holder.normalStateDrawable == null){

                if (source != null)
                    normal = source.createBackgroundDrawable();
                else
                    normal = placeholder;

                holder.normalStateDrawable = null;

            }

            com.solvavo.api.ui.ValueList focusSkin = this.resolveFocusSkin(holder);

            // When none of these hold, focus stays null. In that case the checks below always
            // reuse a cached list, so a list is never built with a null pressed drawable.
            if (focusSkin != holder.lastFocusSkin || normal != null || ret != null || holder.disabledSkinSource == null){

                if (focusSkin != null)
                    focus = focusSkin.createBackgroundDrawable();
                else
                    focus = placeholder;

            }

            StateListDrawable bounds = null;

            // StateListDrawable tries its entries in the order they were added. The STATE_SELECTED
            // entry therefore wins over STATE_PRESSED and STATE_ENABLED when several match.
            if (rowSkin != null){

                if (ret != null || holder.disabledSkinSource == null){

                    bounds = new StateListDrawable();
                    bounds.addState(SegmentRecyclerView.STATE_SELECTED, placeholder);
                    bounds.addState(SegmentRecyclerView.STATE_PRESSED, focus);
                    bounds.addState(SegmentRecyclerView.STATE_ENABLED, ret);

                    holder.selectedStateDrawable = bounds;

                }else{

                    bounds = holder.selectedStateDrawable;

                }

            }else{

                if (normal != null || holder.normalStateDrawable == null){

                    bounds = new StateListDrawable();
                    bounds.addState(SegmentRecyclerView.STATE_SELECTED, placeholder);
                    bounds.addState(SegmentRecyclerView.STATE_PRESSED, focus);
                    bounds.addState(SegmentRecyclerView.STATE_ENABLED, normal);
                    // The wildcard catches every state the entries above miss and shows the normal
                    // drawable.
                    bounds.addState(StateSet.WILD_CARD, normal);

                    holder.normalStateDrawable = bounds;

                }else{

                    bounds = holder.normalStateDrawable;

                }

            }

            // These values are what the next bind of this recycled holder compares against.
            holder.normalSkin = source;
            holder.lastFocusSkin = focusSkin;
            holder.disabledSkinSource = rowSkin != holder.disabledSkinSource ? rowSkin : holder.disabledSkinSource;
            holder.placeholder = placeholder != holder.placeholder ? placeholder : holder.placeholder;
            holder.currentStateDrawable = bounds;

            boolean isHighlighted = false;

            // In mode 1 only the stored selection is highlighted. Other expanded rows show their
            // state list.
            if (this.data.rowSelectable && item.expanded){

                if (option == 1){

                    // -1 in either field means nothing is selected yet.
                    if (this.data.selectedSection != -1 && this.data.selectedRow != -1){

                        if (this.data.getFlatPosition(this.data.selectedSection, this.data.selectedRow) == position){

                            isHighlighted = true;
                            // Remembered so that the next tap can restore this row's
                            // currentStateDrawable.
                            this.selectedHolder = holder;

                        }

                    }

                }else if (option == 2){

                    // In mode 2 every expanded row is highlighted.
                    isHighlighted = true;

                }

            }

            if (isHighlighted){

                // A highlighted row shows the focus skin's background directly rather than a state
                // list.
                focusSkin = this.resolveFocusSkin(holder);

                if (focusSkin != null){

                    view.setBackgroundDrawable(focusSkin.getBackgroundDrawable());

                }else{

                    view.setBackgroundDrawable(bounds);

                }

            }else{

                view.setBackgroundDrawable(bounds);

            }

        }

        // ItemClickListener and AdapterAccessibilityDelegate read this tag to find the holder, so
        // it must be set on every bound view.
        item.itemView = view;
        view.setTag(holder);

        if (item.rowTable != null){

            Object ret = item.rowTable.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);

            // The flag is cast to Boolean whenever it is not nil.
            if (ret != LuaNil.nil && (Boolean) ret){

                if (KonyMain.mSDKVersion >= 16){

                    // The second call replaces the first, so the final value also hides the row's
                    // descendants.
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                }else
                    view.setContentDescription("");

            }else{

                // Rows that are not hidden are marked important again, undoing a hide left by an
                // earlier bind of the same recycled view.
                if (KonyMain.mSDKVersion >= 16)
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            }

        }

    }

    final com.solvavo.api.ui.ValueList resolveFocusSkin(ItemViewHolder holder){

        // Falls back to data.rowFooterWidget; the result is null when neither skin exists.
        com.solvavo.api.ui.ValueList skin = holder.widget.getFocusSkin();

        if (skin == null)
            skin = this.data.rowFooterWidget;

        return skin;

    }

    public final AnimLayoutParams getRow(int index){

        // Requires the adapter's widget to be a SegmentController; any other widget throws
        // ClassCastException.
        SegmentController sc = (SegmentController) this.widget;
        AnimLayoutParams wps = sc.getRowParams(index);

        return wps;

    }

    @Override
    public int getItemViewType(int index){

        // Returns -1 for an empty list; otherwise the returned key selects the template in
        // createItemHolder.
        return this.data.updateItemCount() == 0 ? -1 : this.data.getItemPosition(index);

    }

    protected final void notifyRangeInserted(int section, int row, int count){

        // Section and row become a flat adapter position. When no position is found (-1), the
        // whole list is refreshed instead.
        int position = this.data.getFlatPosition(section, row);

        if (position != -1){

            this.notifyItemRangeInserted(position, count);

        }else{

            this.notifyDataSetChanged();

        }

    }

    protected final void notifyRangeChanged(int section, int row, int count){

        int position = this.data.getFlatPosition(section, row);

        if (position != -1){

            this.notifyItemRangeChanged(position, count);

        }else{

            this.notifyDataSetChanged();

        }

    }

    protected final void notifyRangeRemoved(int position, int count){

        // The caller passes a flat position; -1 falls back to a full refresh.
        if (position != -1){

            this.notifyItemRangeRemoved(position, count);

        }else{

            this.notifyDataSetChanged();

        }

    }

    public final void cleanAnimations(){

        // Reaches every widget created so far, including those of rows that are off screen.
        for (com.solvavo.api.ui.Form widget : this.widgets)
            widget.cleanAnimations(true);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        this.bindItemHolder((ItemViewHolder)holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        return this.createItemHolder(parent, viewType);

    }

    public final void rebuildDrawables(){

        Drawable enabled = null;
        Drawable pressed = null;

        // A missing skin leaves its state without a drawable. Call this again after
        // data.defaultSkin or data.rowFooterWidget changes.
        if (this.data.defaultSkin != null)
            enabled = this.data.defaultSkin.createBackgroundDrawable();

        if (this.data.rowFooterWidget != null)
            pressed = this.data.rowFooterWidget.createBackgroundDrawable();

        this.defaultDrawable = new StateListDrawable();
        this.defaultDrawable.addState(SegmentRecyclerView.STATE_SELECTED, this.placeholderDrawable);
        this.defaultDrawable.addState(SegmentRecyclerView.STATE_PRESSED, pressed);
        this.defaultDrawable.addState(SegmentRecyclerView.STATE_ENABLED, enabled);

    }

    public final void releaseWidgets(){

        ArrayList<com.solvavo.api.ui.Form> prototypes = null;

        // Every widget is cleaned up. Those with a script clone are gathered so their clones can
        // be released in one call.
        for (com.solvavo.api.ui.Form widget : this.widgets){

            widget.cleanup();

            if (widget.isJsObjectCloneCreated()){

                if (prototypes == null)
                    prototypes = new ArrayList<com.solvavo.api.ui.Form>();

                prototypes.add(widget);

            }

        }

        if (prototypes != null)
            ArgUtils.releaseClones(this.widget, prototypes);

        // Clearing the list means a second call does not clean the same widgets again.
        this.widgets.clear();

        try{

            // The count comes from data, not from the cleared list. An IllegalStateException from
            // this notification is swallowed.
            this.notifyItemRangeRemoved(0, this.getItemCount());

        }catch (IllegalStateException e){}

    }

}
