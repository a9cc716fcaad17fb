/*
 * Tests module registration and asynchronous loading. The first test writes a module list and
 * scripts into the activity's files directory, parses the list, queues four loads and idles the
 * main looper to collect replies. tearDown resets appType and the registry's static state so
 * nothing carries into the next test. The second test relies only on the module list shipped with
 * the app.
 */
package app.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {
    private final List<List<Object>> replies = new ArrayList<>();
    /**
     * Serves as both the success and the error callback, so replies is one log in delivery order.
     * Success replies hold just the name; error replies hold the name, a code and further
     * arguments.
     */
    private final Function reply = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            replies.add(Arrays.asList(args));
            return null;
        }
    };

    @After
    public void tearDown() {
        KonyMain.appType = 0;
        ModuleRegistry.reset();
    }

    @Test
    public void modulesFromTheAppFolderAreRegisteredAndLoaded() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        KonyMain.appType = 3;
        write(activity, "functionalModules.xml",
                "<modules><module name=\"m1\" required=\"true\"/><module name=\"m2\"/><module name=\"m4\"/></modules>");
        write(activity, "m1.js", "var m1Ran = true;");
        write(activity, "m2.js", "throw new Error('broken');");
        assertTrue(ModuleRegistry.parseFunctionalModules());
        assertTrue(ModuleRegistry.isModuleRegistered("m2"));
        assertFalse(ModuleRegistry.isModuleRegistered("m3"));

        // m1 runs, m3 is not registered, m2's script throws, and m4 is registered without a script
        // file. Replies arrive only once the looper idles, in the order the loads were queued.
        ModuleRegistry.loadAsync("m1", reply, reply);
        ModuleRegistry.loadAsync("m3", reply, reply);
        ModuleRegistry.loadAsync("m2", reply, reply);
        ModuleRegistry.loadAsync("m4", reply, reply); // no script
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("m1"), replies.get(0));
        assertEquals(true, KonyJSVM.getAppVM().eval("m1Ran"));
        // Only the name and code are compared; any later arguments are left unchecked.
        assertArrayEquals(new Object[] {"m3", 1250}, replies.get(1).subList(0, 2).toArray());
        assertArrayEquals(new Object[] {"m2", 1251}, replies.get(2).subList(0, 2).toArray());
        assertArrayEquals(new Object[] {"m4", 1251}, replies.get(3).subList(0, 2).toArray());
        assertFalse(ModuleRegistry.isLoaded("m2"));
        // Only m1 is marked required in the written list, and the test expects areAllLoaded to
        // hold even though m2 failed.
        assertTrue(ModuleRegistry.areAllLoaded());

        // A callback built directly also delivers through the looper, passing name, code and
        // message unchanged.
        new ModuleCallback(reply, reply).notifyError("m2", 1250, "failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("m2", 1250, "failed"), replies.get(4));
    }

    private static void write(KonyMain activity, String name, String content) throws Exception {
        try (FileWriter out = new FileWriter(new File(activity.getFilesDir(), name))) {
            out.write(content);
        }
    }

    @Test
    public void theShippedAssetListsTheMainModule() {
        Robolectric.buildActivity(KonyMain.class).setup();
        assertTrue(ModuleRegistry.parseFunctionalModules());
        assertTrue(ModuleRegistry.isLoaded("main"));
        assertEquals(true, KonyJSVM.getAppVM().eval("mainModule.loaded"));
    }
}
