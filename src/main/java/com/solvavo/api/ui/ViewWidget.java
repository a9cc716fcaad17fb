/*
 * Contract for a widget wrapper that exposes both an outer view and a content view. It covers
 * lifecycle calls, visibility, focus and clickability, layout and styling, data binding and
 * sources, and text, date and time values. Configuration arrives through setters, and state is
 * read back through getText, getDay, getMonth, getYear and isFocused.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.segment.Binding;
import app.segment.DataSource;

public interface ViewWidget {
   void cleanup();

   void clear();

   View getContentView();

   int getDay();

   int getMonth();

   String getText();

   View getView();

   int getYear();

   void hide();

   boolean isFocused();

   void refresh();

   void reset();

   void setActionListener(ActionData action);

   void setAlignment(ValueList alignment);

   void setBinding(Binding binding);

   void setClickable(boolean clickable);

   void setColors(int[] colors);

   void setData(Object data);

   void setDataSource(DataSource source);

   void setDate(int first, int second, int third);

   void setDateTime(int first, int second, int third);

   void setDay(int day);

   void setFocus();

   void setFocusable(boolean focusable);

   void setFormat(String format);

   void setHeight(int height);

   void setMonth(int month);

   void setPadding(int[] padding);

   void setSelection(int first, int second);

   void setStyle(SkinStyle style);

   void setSubtitle(String subtitle);

   void setTime(int first, int second, int third);

   void setTitle(String title);

   void setValues(ValueList values);

   void setVisible(boolean visible);

   void setWeight(float weight);

   void show();

   void update();
}
