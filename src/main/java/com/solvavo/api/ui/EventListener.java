/*
 * Callback contract with a single method that is handed an ActionData.
 */
package com.solvavo.api.ui;

public interface EventListener {
   void onEvent(ActionData data);
}
