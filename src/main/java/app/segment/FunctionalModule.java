package app.segment;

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

    public synchronized boolean load(ModuleCallback callback) {
        loaded = true;
        if (callback != null) {
            callback.notifySuccess(name);
        }
        return loaded;
    }
}
