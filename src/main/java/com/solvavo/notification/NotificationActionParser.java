package com.solvavo.notification;

import com.solvavo.android.KonyMain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the app's notification categories from the asset notification_categories.json:
 * "categories" maps a category to its "actions" (action ids) and "options" (e.g. "priority");
 * "actions" maps an action id to its "title", "icon" (a file name such as "icon.png") and
 * "visibleOn" ("0" on the watch only, "1" on the phone and the watch).
 */
public class NotificationActionParser {
    private static final String FILE = "notification_categories.json";
    private JSONObject categories;
    private JSONObject actions;

    public NotificationActionParser() {
        try (InputStream in = KonyMain.getAppContext().getAssets().open(FILE)) {
            JSONObject root = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            categories = root.optJSONObject("categories");
            actions = root.optJSONObject("actions");
        } catch (Exception e) {
            categories = null;
            actions = null;
        }
    }

    /** The action ids of a category, or null for an unknown one. */
    public String[] getCategoryActions(String category) {
        JSONObject cat = categories == null ? null : categories.optJSONObject(category);
        JSONArray ids = cat == null ? null : cat.optJSONArray("actions");
        if (ids == null) {
            return null;
        }
        String[] result = new String[ids.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.optString(i);
        }
        return result;
    }

    /** {title, icon file name, visibility "0" watch only | "1" both}, or null for an unknown action. */
    public String[] getActionDetails(String actionId) {
        JSONObject action = actions == null ? null : actions.optJSONObject(actionId);
        if (action == null) {
            return null;
        }
        return new String[] {action.optString("title"), action.optString("icon"), action.optString("visibleOn", "1")};
    }

    /** The options of a category as strings (e.g. "priority" to "1.0"); empty for an unknown one. */
    public HashMap<String, String> getCategoryOptions(String category) {
        HashMap<String, String> result = new HashMap<>();
        JSONObject cat = categories == null ? null : categories.optJSONObject(category);
        JSONObject options = cat == null ? null : cat.optJSONObject("options");
        if (options != null) {
            for (Iterator<String> keys = options.keys(); keys.hasNext();) {
                String key = keys.next();
                result.put(key, options.optString(key));
            }
        }
        return result;
    }

    /** Drops the categories read. */
    public void close() {
        categories = null;
        actions = null;
    }
}
