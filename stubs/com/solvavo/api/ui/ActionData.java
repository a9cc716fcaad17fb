/*
 * Stand-in for the app platform's event/state sink of a widget (runtime type ActionData, also named ni):
 * it keeps the last state each native view reports.
 */
package com.solvavo.api.ui;

import java.util.HashMap;

public class ActionData {
    public final HashMap<String, Object> state = new HashMap<>();

    public void updateState(String key, Object value) {
        state.put(key, value);
    }
}
