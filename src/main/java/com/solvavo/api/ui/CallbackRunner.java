/*
 * Adapts a Callback to Runnable, invoking its execute method on each run.
 */
package com.solvavo.api.ui;

final class CallbackRunner implements Runnable {

  private Callback task;

  CallbackRunner(Callback callback) {
    task = callback;
  }

  public final void run() {
    task.execute();
  }
}
