/*
 * Contract for building a LuaTable from a Form and a boolean flag.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public interface TableProvider {
   LuaTable buildTable(Form form, boolean flag);
}
