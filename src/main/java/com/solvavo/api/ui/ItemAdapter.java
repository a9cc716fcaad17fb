/*
 * Adapter that renders ListEntry items as single TextView rows for a ScrollContainer, reading the
 * owner's viewMode on every call. In mode 1984 list positions map straight onto items. In any
 * other mode getCount, getItem and getView all shift by two, so blank, unfocusable rows surround
 * the real entries. getCount can also move the owner out of mode 1984, which changes how the other
 * methods map positions.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class ItemAdapter extends BaseAdapter {
   private LayoutInflater mInflater;
   private int layoutResId;
   /**
    * Only getCount treats a null list as empty; getEntry and getView index it directly.
    */
   ArrayList items;
   private ScrollContainer owner;

   public ItemAdapter(ScrollContainer owner, Context context, int layoutResId, ArrayList items) {
      this.owner = owner;
      this.mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.layoutResId = layoutResId;
      this.items = items;
   }

   public final ListEntry getEntry(int position) {
      return (ListEntry)this.items.get(position);
   }

   @Override
   public final int getCount() {
      int count = 0;
      if (this.items == null) {
         return count;
      } else {
         int size = this.items.size();
         // A short list in mode 1984 is passed to ScrollContainer.setViewMode with 1985 before
         // counting, so viewMode is read again below rather than cached.
         if (this.owner.viewMode == 1984 && size < 5) {
            ScrollContainer.setViewMode(this.owner, 1985);
         }

         count = size;
         // outside mode 1984 two empty rows pad each end of the list
         if (this.owner.viewMode != 1984) {
            // Example: three items give 7 rows; rows 0, 1, 5 and 6 are blank and rows 2 to 4 show
            // items 0 to 2.
            count = size + 4;
         }

         return count;
      }
   }

   @Override
   public final Object getItem(int position) {
      if (this.owner.viewMode != 1984) {
         // blank padding rows have no entry
         int index = position - 2;
         return index >= 0 && index < this.items.size() ? this.getEntry(index) : null;
      }
      return this.getEntry(position);
   }

   @Override
   public final long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      boolean created = false;
      // Only a freshly inflated row is flagged as created, so the text style is applied once per
      // view and recycled rows keep theirs.
      if (convertView == null) {
         convertView = this.mInflater.inflate(this.layoutResId, parent, false);
         // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: rows take the parent's full width and
         // their own height.
         convertView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
         created = true;
      }

      // The cast assumes the layout resource's root view is a TextView.
      TextView textView = (TextView)convertView;
      int index;
      if (this.owner.viewMode == 1984) {
         ListEntry entry = (ListEntry)this.items.get(position);
         textView.setText(entry.text);
         textView.setFocusable(true);
         textView.setContentDescription(entry.description);
      } else {
         index = position - 2;
         // Real entries sit at positions 2 through size + 1; every other position is padding.
         if (position >= 2 && position < this.items.size() + 2) {
            ListEntry entry = (ListEntry)this.items.get(index);
            textView.setText(entry.text);
            textView.setFocusable(true);
            textView.setContentDescription(entry.description);
            // setImportantForAccessibility exists from API level 16, hence the guard; real rows
            // are marked important (1) and padding rows not important (2), so accessibility
            // services skip the blanks.
            if (KonyMain.mSDKVersion >= 16) {
               textView.setImportantForAccessibility(1);
            }
         } else {
            if (KonyMain.mSDKVersion >= 16) {
               convertView.setImportantForAccessibility(2);
            }

            // Text and focus are reset because a recycled convertView may have shown an entry
            // before.
            textView.setText("");
            textView.setFocusable(false);
         }
      }

      if (created) {
         ScrollContainer.applyTextStyle(this.owner, (TextView)convertView, this.owner.textStyle);
      }

      return convertView;
   }
}
