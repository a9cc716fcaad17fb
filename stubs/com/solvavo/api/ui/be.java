/* Stand-in for one of the app platform's container view types (runtime type be), a marker here. */
package com.solvavo.api.ui;

public interface be {
}
