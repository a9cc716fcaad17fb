/*
 * Stand-in for the platform runtime's push dispatcher: the app state (the host activity's), the script
 * callbacks that the script side registers for pushes received in the foreground and in the background,
 * and the mapping of a notification priority to a channel importance. A dispatched push reaches its
 * callback on the main thread as one table of the payload's keys and values (key0).
 */
package com.solvavo.gcm;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public class GcmDispatcher {
    private static Function foregroundCallback;
    private static Function backgroundCallback;

    /** The script side registers its callbacks for foreground and background pushes. */
    public static void setCallbacks(Function foreground, Function background) {
        foregroundCallback = foreground;
        backgroundCallback = background;
    }

    /** 1 while the app is in the foreground. */
    public static int getAppState() {
        return KonyMain.appState;
    }

    public static void dispatchForeground(String[] keys, String[] vals, Object extras) {
        dispatch(foregroundCallback, keys, vals);
    }

    public static void dispatchBackground(String[] keys, String[] vals, Object extras) {
        dispatch(backgroundCallback, keys, vals);
    }

    private static void dispatch(Function callback, String[] keys, String[] vals) {
        if (callback == null) {
            return;
        }
        LuaTable payload = new LuaTable();
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] != null) {
                payload.setTable(keys[i], vals[i]);
            }
        }
        Bundle data = new Bundle();
        data.putSerializable("key0", payload);
        Message msg = KonyMain.getMainHandler().obtainMessage(1, callback);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** NotificationCompat priority (-2 min .. 2 max) to channel importance. */
    public static int priorityToImportance(int priority) {
        if (priority <= -2) {
            return NotificationManager.IMPORTANCE_MIN;
        }
        if (priority == -1) {
            return NotificationManager.IMPORTANCE_LOW;
        }
        if (priority == 0) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }
        return NotificationManager.IMPORTANCE_HIGH;
    }
}
