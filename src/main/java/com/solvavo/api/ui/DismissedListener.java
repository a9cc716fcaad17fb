package com.solvavo.api.ui;

/**
 * Called when the bottom sheet panel's dialog has been dismissed.
 */
public interface DismissedListener {
  void onDismiss();
}
