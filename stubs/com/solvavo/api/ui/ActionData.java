/*
 * Stand-in for the app platform's event/state sink of a widget (runtime type ActionData, also named ni):
 * it keeps the last state each native view reports, and the widget events (edge reached, view clicked) in order.
 */
package com.solvavo.api.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionData implements EdgeListener, View.OnClickListener {
    public final HashMap<String, Object> state = new HashMap<>();
    public final ArrayList<Object> events = new ArrayList<>();

    public void updateState(String key, Object value) {
        state.put(key, value);
    }

    /** The widget's edge event: "leading" or "trailing". */
    @Override
    public void onEdgeReached(boolean leading) {
        events.add(leading ? "leading" : "trailing");
    }

    /** The widget's click event on one of its views. */
    @Override
    public void onClick(View view) {
        events.add(view);
    }
}
