/* Stand-in for the app platform's row-widget type tag of a segment (short runtime name). */
package com.solvavo.api.ui;

public class xm {
}
