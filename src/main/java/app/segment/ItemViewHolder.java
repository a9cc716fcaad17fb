/*
 * Holds one row view together with the widget copy that produced it. It also caches the skins and
 * drawables from the last bind. bindItemHolder compares those cached skins on the next bind of a
 * recycled holder, so that it rebuilds backgrounds only when a skin has changed.
 */
package app.segment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.vm.LuaTable;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public int position;
    public LuaTable skinTable = null;
    public LuaTable focusTable = null;
    public LuaTable hiddenTable = null;
    public LuaTable dataTable = null;
    public final com.solvavo.api.ui.Form widget;
    protected Drawable normalDrawable;
    protected Drawable selectedDrawable;
    protected Drawable placeholder;
    /**
     * Each skin field records the skin that the matching cached drawable was built from; identity
     * comparison decides reuse.
     */
    protected com.solvavo.api.ui.ValueList normalSkinSource, selectedSkinSource, normalSkin, disabledSkinSource, lastFocusSkin;
    /**
     * currentStateDrawable is the list last applied, which ItemClickListener restores when the
     * highlight moves away.
     */
    protected StateListDrawable normalStateDrawable, currentStateDrawable, selectedStateDrawable;

    public ItemViewHolder(SkinnedListAdapter adapter, View itemView, com.solvavo.api.ui.Form widget){

        super(itemView);
        this.widget = widget;

    }

}
