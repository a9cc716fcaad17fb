/*
 * Keeps the functional modules parsed from functionalModules.xml and loads them on demand,
 * reporting results to script functions through messages on the main handler.
 * parseFunctionalModules fills the module map, after which isLoaded, areAllLoaded and loadAsync
 * find modules by name. loadModule marks each module it loads in a per-thread set, and
 * isLoadingOnCurrentThread reads that set so a module is not loaded twice on one thread. reset
 * empties both maps.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Modules parsed from functionalModules.xml, keyed by name in file order, plus per-thread sets of
 * modules being loaded. The module map is not synchronized; lookups and additions in the
 * per-thread map are made while holding that map's lock.
 */
public final class ModuleRegistry {

    /**
     * Name to FunctionalModule, in the order the parser adds them; areAllLoaded walks this order.
     */
    static LinkedHashMap modules = new LinkedHashMap();
    /**
     * Thread id as a string, e.g. "42", to a HashSet of module names marked on that thread; a name
     * stays in the set after a successful load.
     */
    private static HashMap loadingByThread = new HashMap();

    /**
     * Null, empty or blank names such as "  " give false without touching the map.
     */
    public static boolean isModuleRegistered(String moduleName) {
        if (moduleName != null && moduleName.trim().length() != 0) {
            return (modules.containsKey(moduleName));
        }
        return false;
    }

    /**
     * Answers by loading: a registered module not yet marked on this thread is loaded
     * synchronously with no callback, and that load's result is returned; unknown names give
     * false.
     */
    public static boolean isLoaded(String moduleName) {

        if (ModuleRegistry.isLoadingOnCurrentThread(moduleName)) {
            return true;
        }

        Object module = modules.get(moduleName);
        if (module != null) {
            return loadModule((FunctionalModule) module, (ModuleCallback) null);
        }

        return false;
    }

    /**
     * Reads only the calling thread's set, so a module loaded on another thread still counts as
     * not loaded here.
     */
    static boolean isLoadingOnCurrentThread(String moduleName) {
        // Thread id
        String threadId = "" + Thread.currentThread().getId();
        if (threadId != null) {
            HashSet threadLoading;
            synchronized (loadingByThread) {
                threadLoading = (HashSet) loadingByThread.get(threadId);
            }
            if (threadLoading != null && threadLoading.contains(moduleName)) {
                return true;
            }
        }
        return false;
    }

    public static void sendSuccess(final String name, final Function callback) {
        if (callback != null) {
            Message msg = Message.obtain();
            // Success carries only key0, the module name; sendError uses the same what value and
            // adds key1 for the code and key2 for the message.
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", name);
            msg.setData(bundle);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }

    public static void sendError(final String name, final Function callback, final int code, final String message) {
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(3);
            bundle.putSerializable("key0", name);
            bundle.putSerializable("key1", code);
            bundle.putSerializable("key2", message);

            msg.setData(bundle);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }

    /**
     * Returns at once; the load and any callback happen later, when the main handler runs the
     * task.
     */
    public static void loadAsync(String moduleName, Function successCallback, Function errorCallback) {
        KonyMain.getMainHandler().post((Runnable) new LoadModuleTask(moduleName, successCallback, errorCallback));
    }

    /**
     * Marking the name before calling load means any isLoaded for it on this thread, during or
     * after the load, returns true instead of starting it again.
     */
    static boolean loadModule(FunctionalModule module, ModuleCallback callback) {
        String threadId = "" + Thread.currentThread().getId();

        // Set of modules being loaded on this thread
        HashSet loadingModules;
        synchronized (loadingByThread) {
            loadingModules = (HashSet) loadingByThread.get(threadId);
            // The first load on a thread creates its set; thread 42 gets key "42", the same key
            // clearThreadState builds from the long.
            if (loadingModules == null) {
                loadingModules = new HashSet();
                loadingByThread.put("" + Thread.currentThread().getId(), loadingModules);
            }
        }

        String name = module.getName();

        loadingModules.add(name);
        boolean result = module.load(callback);
        // A failed load unmarks the name so the next request tries again; a successful one stays
        // marked until clearThreadState or reset.
        if (!result) {
            loadingModules.remove(name);
        }
        return result;
    }

    public static void clearThreadState(long threadId) {
        loadingByThread.remove("" + threadId);
    }

    /**
     * Returns true only when the file was found and parsed without an exception; a missing file or
     * any parse error gives false, and the map is not cleared on failure.
     */
    public static boolean parseFunctionalModules() {

        boolean result = false;
        InputStream istream = null;
        try {

            // Open functionalModules.xml and Get a SAXParser for the default SAX
            // implementation and get the SAX parser factory implementation
            // specified by the javax.xml.parsers.SAXParserFactory property
            istream = openAppFile("functionalModules.xml");
            if (istream != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();

                try {
                    // Each feature is set in its own try so a parser lacking one still gets the
                    // others; together they turn off external entities and turn on secure
                    // processing.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (Exception e) {
                    // Exception is ignored
                }

                try {
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // Exception is ignored
                }

                try {
                    factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
                } catch (Exception e) {
                    // Exception is ignored
                }

                SAXParser sp = factory.newSAXParser();
                // Parse the input
                sp.parse(istream, new ModuleXmlHandler(modules));

                result = true;
            }
        } catch (Exception t) {
            // Errors are ignored
        } finally {
            // Close input stream if it is not null
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException ioe) {
                // Ignore it
            }
        }
        return result;
    }

    /**
     * Opens a file of the app (functionalModules.xml, a module's script), or gives null when the
     * assets do not hold it.
     */
    static InputStream openAppFile(String fileName) throws IOException {
        FileInputStream fileInput = null;
        InputStream istream = null;

        // App type 3 reads the file from a folder on disk; any other type lists the packaged
        // assets, in the "tab" folder for a universal app on a tablet, and returns null when the
        // name is not listed.
        if (KonyMain.getAppType() != 3) {
            String assetfolder = "";
            if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                assetfolder = "tab";
            }

            String[] contents = KonyMain.getAppContext().getResources()
                    .getAssets().list(assetfolder);
            if (Arrays.asList(contents).contains(fileName)) {
                if (KonyApplication.isUniversalApp) {
                    if (KonyApplication.isTabletDevice) {
                        // The slash is added only for "tab", so other devices open the bare name,
                        // e.g. "functionalModules.xml" versus "tab/functionalModules.xml".
                        assetfolder += "/";
                    }
                }
                istream = KonyMain.getAppContext().getAssets()
                        .open(assetfolder + fileName);
            }
        } else {
            // Read the file from the application folder into memory
            try {
                // The whole file is copied into memory in 1024-byte reads so the file can be
                // closed before the stream is returned; a missing file throws here instead of
                // returning null.
                File appFolder = new File(com.solvavo.android.a.a().j()
                        + File.separator + fileName);
                fileInput = new FileInputStream(appFolder);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                byte[] b = new byte[1024];
                while ((read = fileInput.read(b)) != -1) {
                    bos.write(b, 0, read);
                }
                istream = new ByteArrayInputStream(bos.toByteArray());
            } finally {
                // close the file input stream
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (Exception e) {
                        // ignore it
                    }
                }
            }
        }
        return istream;
    }

    /**
     * Loads every required module in map order and stops at the first that fails, returning false;
     * modules not required are skipped, and an empty map gives true.
     */
    public static boolean areAllLoaded() {
        boolean result = true;

        Iterator moduleIter = modules.keySet().iterator();
        while (moduleIter.hasNext()) {
            String moduleName = (String) moduleIter.next();

            FunctionalModule module = (FunctionalModule) modules.get(moduleName);
            // If the module is required
            if (module.isRequired() && !loadModule(module, null)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Clears both maps; parseFunctionalModules must run again before any module can be found.
     */
    public static void reset() {
        modules.clear();
        loadingByThread.clear();
    }
}
