/* Stand-in for the app platform's script-VM table type (not served by any registry): a plain map part and list part. */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class LuaTable implements Serializable {
    public Hashtable map;
    public Vector list;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int listSize, int mapSize) {
        list = new Vector(Math.max(listSize, 1));
        map = new Hashtable(Math.max(mapSize, 1));
    }

    public Object getTable(Object key) {
        if (key instanceof Number) {
            int index = ((Number) key).intValue() - 1;
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
        }
        Object value = key == null ? null : map.get(key);
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value) {
        if (value == null || value == LuaNil.nil) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void add(Object value) {
        list.add(value);
    }

    public Object[] getKeys() {
        return map.keySet().toArray();
    }

    public int size() {
        return list.size();
    }
}
