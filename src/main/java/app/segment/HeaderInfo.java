package app.segment;

import com.solvavo.api.ui.kv;

public final class HeaderInfo {
   public boolean visible;
   public String label = null;
   public kv widget;
}
