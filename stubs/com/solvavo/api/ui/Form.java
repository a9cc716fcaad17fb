/*
 * Stand-in for the app platform's container widget (the runtime names it Form and pn; one class here): child widgets
 * keyed by their "id", a skin and a focus skin, and copies made for list rows.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class Form extends LuaWidget {
    public Vector<LuaWidget> children = new Vector<LuaWidget>();
    private ValueList skin;
    private ValueList focusSkin;
    private boolean jsClone;

    public Form(LuaTable props, ValueList skin, ValueList focusSkin) {
        super(props);
        this.skin = skin;
        this.focusSkin = focusSkin;
    }

    public void add(LuaWidget child) {
        children.add(child);
        child.setParent(this);
    }

    /** A child found by its "id" property, or null. */
    public LuaWidget getChildWidget(String id) {
        for (LuaWidget child : children) {
            if (id.equals(child.getTable("id"))) {
                return child;
            }
        }
        return null;
    }

    /** A deep copy (properties, children, skins) for one row; the copy counts as a script-side clone. */
    public Object createCopy(LuaWidget parent) {
        Form copy = new Form(this, skin, focusSkin);
        for (LuaWidget child : children) {
            copy.add(new LuaWidget(child));
        }
        copy.setParent(parent);
        copy.jsClone = true;
        return copy;
    }

    @Override
    public View getWidget() {
        if (view == null) {
            LinearLayout layout = new LinearLayout(KonyMain.getActivityContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            for (LuaWidget child : children) {
                if (child.getWidget() == null) {
                    child.setWidget(new TextView(KonyMain.getActivityContext()));
                }
                layout.addView(child.getWidget());
            }
            view = layout;
        }
        return view;
    }

    public ValueList getSkin() {
        return skin;
    }

    public ValueList getFocusSkin() {
        return focusSkin;
    }

    public void cleanup() {
        view = null;
    }

    public void cleanAnimations(boolean keepState) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public boolean isJsObjectCloneCreated() {
        return jsClone;
    }
}
