/*
 * Turns script arguments into ShortcutManager calls: addDynamicShortcuts builds ShortcutInfo
 * objects from a list of property tables and replaces the dynamic set, while the static methods
 * disable, pin or list shortcuts by id. Each method returns early below API 25 (26 for pinning) or
 * without an app context, and bad arguments raise LuaError with code 100 or 101.
 */
package app.segment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Helpers for the ShortcutManager APIs
 */
public final class ShortcutHelper {

	public static void disableShortcuts(Object[] arguments) {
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
		int length = arguments.length;
		if (arg instanceof LuaTable) {
			LuaTable list = (LuaTable) arg;
			// The ids are the table's keys, not its values; copying into String[] throws
			// ArrayStoreException if any key is not a String, such as a number.
			Object[] shortCutIdKeys = list.getKeys();
			ArrayList<String> shortcuts = new ArrayList<String>(Arrays.asList(Arrays.copyOf(shortCutIdKeys, shortCutIdKeys.length, String[].class)));
			ShortcutManager mg = ((ShortcutManager) appCxt.getSystemService(
			Context.SHORTCUT_SERVICE));
			// A second argument supplies one disable message for all ids at once.
			if (length > 1) {
				String disableMessage = (String) ArgUtils.toTypeOrDefault(arguments[1], 2, "this shortcut is disabled fory you");
				mg.disableShortcuts(shortcuts, disableMessage);
				return;
			}
			// Without it, each id's table value is its own message, e.g. {home = "Gone"} disables
			// home with "Gone", and an empty value calls the overload without a message.
			for (String shortcutID : shortcuts) {
				String message = (String) ArgUtils.toTypeOrDefault(list.getTable(shortcutID), 2, "");
				if (!TextUtils.isEmpty(message)) {
					mg.disableShortcuts(Collections.singletonList(
					shortcutID.toString()),
					message);
				}
				else {
					mg.disableShortcuts(Collections.singletonList(shortcutID.toString()));
				}
			}
		}
	}

	/**
	 * Ids only, in the order ShortcutManager returns them.
	 */
	public static ArrayList getManifestShortcutIds() {
		if (Build.VERSION.SDK_INT < 25) {
			return null;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return null;
		}
		List<ShortcutInfo> list = ((ShortcutManager) appCxt.getSystemService(
		Context.SHORTCUT_SERVICE)).getManifestShortcuts();
		ArrayList<String> shortcuts = new ArrayList<String>();
		for (ShortcutInfo info : list) {
			shortcuts.add(info.getId());
		}
		return shortcuts;
	}

	public static ArrayList getPinnedShortcutIds() {
		if (Build.VERSION.SDK_INT < 25) {
			return null;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return null;
		}
		List<ShortcutInfo> list = ((ShortcutManager) appCxt.getSystemService(
		Context.SHORTCUT_SERVICE)).getPinnedShortcuts();
		ArrayList<String>shortcuts = new ArrayList<String>();
		for (ShortcutInfo info : list) {
			shortcuts.add(info.getId());
		}
		return shortcuts;
	}

	/**
	 * Asks the launcher to pin the shortcut whose id is arguments[0] (a dynamic or manifest
	 * shortcut). Returns false where pinning is not supported, null without an app context.
	 */
	public static Boolean requestPinShortcut(Object[] arguments) {
		// Pinning needs API 26, so older devices get false rather than null; a missing context
		// gives null, which execute turns into a null result.
		if (Build.VERSION.SDK_INT < 26) {
			return false;
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return null;
		}
		if (arguments == null || arguments.length <= 0) {
			throw new LuaError(100, "Error", "invalid arguments required shortcut id");
		}
		// The converted value is cast to String; a null or empty id is rejected with code 101.
		String id = (String) ArgUtils.convert(arguments[0], 2);
		if (TextUtils.isEmpty(id)) {
			throw new LuaError(101, "Error", "Invalid type of property : id");
		}
		ShortcutManager mg = ((ShortcutManager) appCxt.getSystemService(Context.SHORTCUT_SERVICE));
		if (!mg.isRequestPinShortcutSupported()) {
			return false;
		}
		// No callback intent is passed, so the returned request status is the only result.
		return mg.requestPinShortcut(new ShortcutInfo.Builder(appCxt, id).build(), null);
	}

	/**
	 * Validates the argument before checking the context, so a missing table throws even when no
	 * context exists.
	 */
	public final Boolean addDynamicShortcuts(Object[] parameterArray) {
		if (Build.VERSION.SDK_INT < 25) {
			return false;
		}
		if (parameterArray == null || parameterArray.length <= 0) {
			throw new LuaError(100, "Error", "invalid arguments required Luatable ");
		}
		Context appCxt = KonyApplication.getAppContext();
		if (appCxt == null) {
			return false;
		}
		Object firstParam = parameterArray[0];
		if (firstParam == null || !(firstParam instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid argument");
		}
		LuaTable params = (LuaTable) parameterArray[0];
		ShortcutManager mg = ((ShortcutManager) appCxt.getSystemService(Context.SHORTCUT_SERVICE));
		ArrayList<ShortcutInfo> dynamicshortcuts = new ArrayList<ShortcutInfo>();
		Context context = KonyApplication.getAppContext();
		Vector shortcutsvec = params.list;
		ArrayList<String>mandatoryproperties = new ArrayList<String>(Arrays.asList("title",
		"subtitle", "id"));
		// Each list entry that is not a LuaTable is skipped without error.
		for (int i = 0 ; i < params.size() ; i++) {
			Object tempshortcut = shortcutsvec.get(i);
			if ((null != tempshortcut) && (tempshortcut instanceof LuaTable)) {
				LuaTable shortcutproperties = (LuaTable) tempshortcut;
				Double rank = new Double(0);
				Object[] keys = (Object[]) (shortcutproperties.getKeys());
				// Only the number of keys is compared with the three mandatory names; title and id
				// are checked by value below, and subtitle may be absent when another key fills
				// the count, e.g. {title, id, icon}.
				if (null == keys || keys.length < mandatoryproperties.size()) {
					throw new LuaError(101, "Error", "Missing mandatory properties ");
				}
				PackageManager pm = context.getPackageManager();
				String packageName = context.getPackageName();
				// Fetched inside the loop; its action and extras are set below for this shortcut.
				Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
				Object iconobj = shortcutproperties.getTable("icon");
				Icon iconFromResource = null;
				// An ImageHolder gives a bitmap icon; anything else must convert to a string,
				// which goes to KonyMain.j only while an activity context exists, and only a
				// result above 0 is used as a resource icon.
				if (null != iconobj && iconobj != LuaNil.nil) {
					if (iconobj instanceof ImageHolder) {
						Bitmap bm = ((ImageHolder) iconobj).getBitmap();
						iconFromResource = Icon.createWithBitmap(bm);
					} else {
						Object iconName = ArgUtils.convert(iconobj, 2);
						if (null == iconName) {
							throw new LuaError(101, "Error", "Invalid type of property : icon");
						}
						if (KonyMain.getActivityContext() != null) {
							int iconId = KonyMain.j(((String) iconobj));
							if (iconId > 0) {
								iconFromResource = Icon.createWithResource(context,
								iconId);
							}
						}
					}
				}
				String title = (String) ArgUtils.toTypeOrDefault(shortcutproperties.getTable("title"), 2, "");
				String subtitle = (String) ArgUtils.toTypeOrDefault(shortcutproperties.getTable("subtitle"), 2, "");
				String id = (String) ArgUtils.toTypeOrDefault(shortcutproperties.getTable("id"), 2, "");
				if (TextUtils.isEmpty(id)) {
					throw new LuaError(101, "Error", "Invalid type of property : id");
				}
				if (TextUtils.isEmpty(title)) {
					throw new LuaError(101, "Error", "Invalid type of property : title");
				}
				// Subtitle falls back to the title, so the long label is never empty.
				if (TextUtils.isEmpty(subtitle)) {
					subtitle = title;
				}
				String disableMessage = (String) ArgUtils.toTypeOrDefault(shortcutproperties.getTable("disableMessage"), 2, "");
				// Rank defaults to -1, which skips setRank below; e.g. 2.7 becomes rank 2.
				rank = (Double) ArgUtils.toTypeOrDefault(shortcutproperties.getTable("rank"), 1, Double.valueOf(-1.0));
				// The action is package + ".appshortcut." + id, e.g. "pkg.appshortcut.home" for
				// package "pkg" and id "home", and the id is also added as an extra.
				launchIntent.setAction(packageName + ".appshortcut." + id);
				launchIntent.putExtra("id", id);
				Object shortcutpropertiesvalue = shortcutproperties.getTable("info");
				if (null != shortcutpropertiesvalue && shortcutpropertiesvalue != LuaNil.nil
				 && shortcutpropertiesvalue instanceof LuaTable) {
					// Every value in the info table is cast to String and added as an intent extra
					// under its key; a non-string value throws ClassCastException.
					Hashtable infomap = ((LuaTable) shortcutproperties.getTable("info")).map;
					for (String key : (Set<String>) infomap.keySet()) {
						String value = (String) infomap.get(key);
						launchIntent.putExtra(key, value);
					}
				}
				if (Build.VERSION.SDK_INT >= 25)
				{
					ShortcutInfo.Builder sb = new ShortcutInfo.Builder(context, id);
					sb.setShortLabel(title);
					sb.setLongLabel(subtitle);
					if (null != iconFromResource) {
						sb.setIcon(iconFromResource);
					}
					sb.setIntent(launchIntent);
					if (!TextUtils.isEmpty(disableMessage)) {
						sb.setDisabledMessage(disableMessage);
					}
					if (null != rank && rank >= 0.0D) {
						sb.setRank(rank.intValue());
					}
					ShortcutInfo info = sb.build();
					dynamicshortcuts.add(info);
				}
			}
		}
		// With nothing valid to add, returns false and leaves the current dynamic shortcuts
		// untouched.
		if (dynamicshortcuts.size() > 0) {
			// Replacing in one call makes the final set exactly this call's list. setDynamicShortcuts can
			// still return false when the system rate-limits the app, leaving the old set in place.
			return (Boolean)(mg.setDynamicShortcuts(dynamicshortcuts));
		}
		return false;
	}
}
