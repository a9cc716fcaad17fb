/*
 * Holds a visibility flag, a label that starts null, and a widget.
 */
package app.segment;

import com.solvavo.api.ui.ValueList;

public final class HeaderInfo {
   public boolean visible;
   public String label = null;
   public ValueList widget;
}
