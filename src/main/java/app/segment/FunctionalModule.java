package app.segment;

import com.solvavo.vmintf.KonyJSVM;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A functional module of the app as listed in functionalModules.xml: its name and whether the app
 * needs it loaded. Loading hands the module to the host runtime once and reports to the callback.
 */
public final class FunctionalModule {
    private final String name;
    private final boolean required;
    private boolean loaded;

    public FunctionalModule(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Runs the module's script, {@code <name>.js} beside functionalModules.xml, in the host
     * runtime's script VM the first time; a missing script or one that throws reports 1251.
     */
    public synchronized boolean load(ModuleCallback callback) {
        if (!loaded) {
            try (InputStream script = ModuleRegistry.openAppFile(name + ".js")) {
                if (script == null) {
                    throw new FileNotFoundException(name + ".js");
                }
                KonyJSVM.getAppVM().run(name + ".js", script);
                loaded = true;
            } catch (Exception e) {
                if (callback != null) {
                    callback.notifyError(name, 1251, "Module " + name + " could not be loaded: " + e.getMessage());
                }
                return false;
            }
        }
        if (callback != null) {
            callback.notifySuccess(name);
        }
        return loaded;
    }
}
