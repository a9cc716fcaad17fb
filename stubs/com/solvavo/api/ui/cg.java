/* Stand-in for one of the app platform's container view types (runtime type cg), a marker here. */
package com.solvavo.api.ui;

public interface cg {
}
