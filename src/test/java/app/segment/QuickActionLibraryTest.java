/*
 * Exercises the shortcut library through its integer-indexed execute entry, passing LuaTable
 * arguments and checking results through Robolectric's ShortcutManager shadow. A single test walks
 * a sequence in which each step depends on the one before. It sets two dynamic shortcuts, lists
 * them and removes one. It then pins the remaining id, lists the pinned ids, disables it with a
 * message and enables it again. Finally it passes a bad argument.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowShortcutManager;

@RunWith(RobolectricTestRunner.class)
public class QuickActionLibraryTest {
    private final QuickActionLibrary library = new QuickActionLibrary();

    private static LuaTable shortcut(String id, String title) {
        LuaTable t = new LuaTable();
        t.setTable("id", id);
        t.setTable("title", title);
        t.setTable("subtitle", title + " page");
        return t;
    }

    private static LuaTable list(Object... items) {
        LuaTable t = new LuaTable();
        for (Object item : items) {
            t.add(item);
        }
        return t;
    }

    /**
     * Copies and sorts the id list taken from the first element of execute's result, so assertions
     * don't depend on the order the library returns.
     */
    private List<String> ids(int method) {
        List<String> ids = new ArrayList<>((List<String>) library.execute(method, null)[0]);
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void shortcutsAreSetListedRemovedPinnedAndDisabled() throws Exception {
        Context app = Robolectric.buildActivity(KonyMain.class).setup().get().getApplicationContext();
        LuaTable home = shortcut("home", "Home");
        LuaTable info = new LuaTable();
        info.setTable("k", "v");
        home.setTable("info", info);
        assertEquals(Boolean.TRUE, library.execute(0, new Object[] {list(home, shortcut("mail", "Mail"))})[0]);
        assertEquals(Arrays.asList("home", "mail"), ids(1));
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        ShortcutInfo first = manager.getDynamicShortcuts().get(0);
        // Each dynamic shortcut's intent action is the package name, then ".appshortcut.", then
        // the shortcut id.
        assertEquals(app.getPackageName() + ".appshortcut." + first.getId(), first.getIntent().getAction());

        library.execute(2, new Object[] {list("mail")});
        assertEquals(Arrays.asList("home"), ids(1));

        assertEquals(Boolean.TRUE, library.execute(7, new Object[] {"home"})[0]);
        assertEquals(Arrays.asList("home"), ids(4));
        LuaTable messages = new LuaTable();
        messages.setTable("home", "gone");
        library.execute(6, new Object[] {messages});
        // The shadow keeps disabled pinned shortcuts in a private static map, so it is read by
        // reflection with a null instance; its keys are the disabled ids.
        Field disabled = ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
        disabled.setAccessible(true);
        assertEquals(Collections.singleton("home"), ((Map) disabled.get(null)).keySet());
        library.execute(5, new Object[] {list("home")});
        assertEquals(Collections.emptySet(), ((Map) disabled.get(null)).keySet());

        // A plain string where a list table is expected must raise LuaError with code 100.
        try {
            library.execute(0, new Object[] {"x"});
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }
}
