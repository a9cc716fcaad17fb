/* Stand-in for one of the app platform's container view types (runtime type jf), a marker here. */
package com.solvavo.api.ui;

public interface jf {
}
