/* Stand-in for the platform runtime's script table backed by native code: a LuaTable whose getTable a subclass answers. */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

public class JSTable extends LuaTable {
}
