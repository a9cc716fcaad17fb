/*
 * Wraps a bottom sheet dialog so callers can register one listener for each sheet event. The
 * constructor registers internal show and dismiss listeners, and setContentView attaches a
 * PanelSheetCallback. All three read the package-private listener fields when each event happens,
 * so listeners may be set in any order. setContentView must run before the peek, skip-collapsed
 * and state setters, which do nothing while no behavior exists.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

public final class BottomSheetPanel extends BottomSheetDialog {
  private float dimAmount = 0.6f;

  private View contentView;
  private BottomSheetBehavior behavior;
  SlideListener slideListener;
  ExpandedListener expandedListener;
  HalfExpandedListener halfExpandedListener;
  private DialogInterface.OnDismissListener internalDismissListener = new PanelDismissListener(this);
  DismissedListener dismissListener;
  private DialogInterface.OnShowListener internalShowListener = new PanelShowListener(this);
  ShownListener shownListener;
  SettlingListener settlingListener;
  DraggingListener draggingListener;

  public BottomSheetPanel(Context context) {
    super(context);
    setOnDismissListener(internalDismissListener);
    setOnShowListener(internalShowListener);
  }

  public final void setHalfExpandedListener(HalfExpandedListener listener) {
    this.halfExpandedListener = listener;
  }

  public final void setDismissListener(DismissedListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public final void setDraggingListener(DraggingListener draggingListener) {
    this.draggingListener = draggingListener;
  }

  public final void setExpandedListener(ExpandedListener expandedListener) {
    this.expandedListener = expandedListener;
  }

  public final void setSettlingListener(SettlingListener settlingListener) {
    this.settlingListener = settlingListener;
  }

  public final void setShownListener(ShownListener shownListener) {
    this.shownListener = shownListener;
  }

  public final void setSlideListener(SlideListener slideListener) {
    this.slideListener = slideListener;
  }

  /**
   * Maps a percentage to a dim amount of 1 - value/100: 40 gives 0.6, 100 gives 0, and 150 gives
   * 0.5 through abs.
   */
  public final void setDimPercent(int value) {
    this.dimAmount = Math.abs(1.0f - (value / 100.0f));

    if (getWindow() != null) {
      getWindow().setDimAmount(this.dimAmount);
    }
  }

  public final void dismiss() {
    super.dismiss();
  }

  /**
   * Clears the content's children but keeps the content itself, and does nothing for a plain view.
   */
  public final void removeAll() {
    if (contentView instanceof ViewGroup) {
      ((ViewGroup) contentView).removeAllViews();
    }
  }

  public final void setContentView(View content) {
    // Clear out the current parent so it can be reused in the dialog.
    ViewGroup parent = ((ViewGroup) content.getParent());
    if (parent != null) {
      parent.removeView(content);
    }

    contentView = content;
    super.setContentView(contentView);

    // The dialog places the content inside its sheet container, whose behavior is fetched here;
    // each call installs a new callback for the new content.
    behavior = BottomSheetBehavior.from((View) contentView.getParent());
    behavior.setBottomSheetCallback(new PanelSheetCallback(this));
  }

  public final void setPeekHeight(int peekHeight) {
    if (behavior != null) {
      behavior.setPeekHeight(peekHeight);
    }
  }

  public final void setSkipCollapsed(boolean value) {
    if (behavior != null) {
      behavior.setSkipCollapsed(value);
    }
  }

  public final void setState(int state) {
    if (behavior != null) {
      // Only the collapsed and expanded states are applied; any other requested state is ignored.
      if (state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_EXPANDED) {
        behavior.setState(state);
      }
    }
  }

  public final void show() {
    KonyMain ctx = KonyMain.getActivityContext();
    // The dialog is shown only while an activity exists and is not finishing; otherwise the call
    // does nothing.
    if (ctx != null && !(ctx != null && ctx.isFinishing())) {
      super.show();
    }
  }
}
