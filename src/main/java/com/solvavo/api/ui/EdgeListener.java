package com.solvavo.api.ui;

/**
 * Told when a grid selects its first (leading) or last item.
 */
public interface EdgeListener {
  void onEdgeReached(boolean leading);
}
