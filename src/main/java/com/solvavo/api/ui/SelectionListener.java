/*
 * Callback that is handed the container and the ListEntry selected in it.
 */
package com.solvavo.api.ui;

public interface SelectionListener {
   void onSelect(ScrollContainer container, ListEntry entry);
}
