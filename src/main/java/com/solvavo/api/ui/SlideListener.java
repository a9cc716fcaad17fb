package com.solvavo.api.ui;

/**
 * Receives the bottom sheet's slide offset while it moves.
 */
public interface SlideListener {
  void onSlide(float offset);
}
