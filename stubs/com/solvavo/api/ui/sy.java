/* Stand-in for the app platform's segment widget type (short runtime name). */
package com.solvavo.api.ui;

public class sy extends LuaWidget {
}
