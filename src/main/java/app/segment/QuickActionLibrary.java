/*
 * Exposes ShortcutManager actions to scripts as eight functions; execute maps methodId, the
 * position of a name in methodNames, to a method here or in ShortcutHelper. A non-null result is
 * returned in a one-element array, while actions with no result, and results that are null below
 * API 25 or without an app context, give null.
 */
package app.segment;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Functional Module Library for ShortcutManager APIs
 */
public final class QuickActionLibrary extends JSLibrary {
	/**
	 * Order is the contract: index 0 is setQuickActionItems through index 7 for
	 * requestPinQuickActionItem, matching the cases in execute.
	 */
	private static String[] methodNames = {
		"setQuickActionItems",
		"getQuickActionItems",
		"removeQuickActionItems",
		"getStaticQuickActionItems",
		"getPinnedQuickActionItems",
		"enableQuickActionItems",
		"disableQuickActionItems",
		"requestPinQuickActionItem"
	};

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public Object[] execute(int methodId, Object[] arguments) {
		Object to = null;
		// Only case 0 uses this instance; the other cases call static helpers.
		ShortcutHelper helper = new ShortcutHelper();
		switch (methodId) {
			case 0: {
				to = helper.addDynamicShortcuts(arguments);
				break;
			}
			case 1: {
				to = getQuickActionItems();
				break;
			}
			case 2: {
				removeQuickActionItems(arguments);
				break;
			}
			case 3: {
				to = ShortcutHelper.getManifestShortcutIds();
				break;
			}
			case 4: {
				to = ShortcutHelper.getPinnedShortcutIds();
				break;
			}
			case 5: {
				enableQuickActionItems(arguments);
				break;
			}
			case 6: {
				ShortcutHelper.disableShortcuts(arguments);
				break;
			}
			case 7: {
				to = ShortcutHelper.requestPinShortcut(arguments);
				break;
			}
		}
		if (to != null) {
			return new Object[] {
				to
			};
		}
		return null;
	}

	private void enableQuickActionItems(Object[] arguments) {
		if (Build.VERSION.SDK_INT < 25) {
			return;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return;
		}
		if (arguments == null || arguments.length <= 0 || arguments[0] == null) {
			throw new LuaError(101, "Error", " invalid arguments");
		}
		Object arg = arguments[0];
		// Only a LuaTable is used, its list part passed as the ids; any other argument type is
		// ignored without error.
		if (arg instanceof LuaTable) {
			LuaTable list = (LuaTable) arg;
			Vector shortcutsvec = list.list;
			ShortcutManager s = (ShortcutManager) appCxt.getSystemService("shortcut");
			s.enableShortcuts(shortcutsvec);
		}
	}

	private void removeQuickActionItems(Object[] arguments) {
		if (Build.VERSION.SDK_INT < 25) {
			return;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return;
		}
		ShortcutManager s = (ShortcutManager) appCxt.getSystemService("shortcut");
		// No argument removes every dynamic shortcut; a first argument that is not a LuaTable
		// removes nothing.
		if (arguments != null && arguments.length > 0) {
			Object arg = arguments[0];
			if (arg instanceof LuaTable) {
				LuaTable list = (LuaTable) arg;
				s.removeDynamicShortcuts(list.list);
				return;
			}
			return;
		}
		s.removeAllDynamicShortcuts();
	}

	/**
	 * Gives the ids of the current dynamic shortcuts in the order ShortcutManager lists them.
	 */
	private ArrayList getQuickActionItems() {
		if (Build.VERSION.SDK_INT < 25) {
			return null;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return null;
		}
		ShortcutManager mg = ((ShortcutManager) appCxt.getSystemService("shortcut"));
		List<ShortcutInfo> list = mg.getDynamicShortcuts();
		ArrayList<String> shortcuts = new ArrayList<String>();
		for (ShortcutInfo info : list) {
			shortcuts.add(info.getId());
		}
		return shortcuts;
	}
}
