package com.wellato.cms.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the items in the app's shared preferences. Long, Integer and String values come back with
 * their own type; any other value is kept as its string form.
 */
class KonyCMSStorageManager implements StorageCMSManager {

    private static final String STORE_NAME = "KonyCMSStorage";

    private SharedPreferences getStore() {
        return KonyCMSClient.getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public Object getItem(String key) {
        return getStore().getAll().get(key);
    }

    public void storeItem(String key, Object value) {
        SharedPreferences.Editor editor = getStore().edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public void removeItem(String key) {
        getStore().edit().remove(key).commit();
    }
}
