/*
 * Makes each row view report itself to accessibility services as a checkable item of class
 * SegmentRecyclerView, with its checked state read from the owning adapter. bindItemHolder
 * installs it only in selection modes 1 and 2. It relies on bindItemHolder having stored the row's
 * ItemViewHolder as the view tag.
 */
package app.segment;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

final class AdapterAccessibilityDelegate extends AccessibilityDelegateCompat {

    private SkinnedListAdapter owner;

    AdapterAccessibilityDelegate(SkinnedListAdapter owner){

        this.owner = owner;

    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {

        super.onInitializeAccessibilityEvent(host, event);

        event.setClassName(SegmentRecyclerView.class.getName());
        event.setPackageName(KonyMain.getAppContext().getPackageName());

        // The holder comes from the view tag set in bindItemHolder, and isSelected reports the
        // row's expanded flag.
        boolean result = this.owner.isSelected((ItemViewHolder) host.getTag());

        event.setChecked(result);

    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {

        super.onInitializeAccessibilityNodeInfo(host, info);

        info.setClassName(SegmentRecyclerView.class.getName());
        // Every row this delegate is attached to is declared checkable, so the checked state below
        // is announced.
        info.setCheckable(true);

        info.setChecked(this.owner.isSelected((ItemViewHolder) host.getTag()));

    }

}
