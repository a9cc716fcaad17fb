/*
 * Loads one named module when the main handler runs it: a name already marked on this thread
 * reports success at once, a registered module is loaded with both callbacks wrapped, and an
 * unknown name reports error 1250.
 */
package app.segment;

import com.solvavo.vm.Function;

final class LoadModuleTask implements Runnable {
    private String moduleName;
    private Function successCallback;
    private Function errorCallback;

    LoadModuleTask(String moduleName, Function successCallback, Function errorCallback) {
        this.moduleName = moduleName;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void run() {
        // Checked first so a module already loaded or loading on this thread is not loaded a
        // second time.
        if (ModuleRegistry.isLoadingOnCurrentThread(this.moduleName)) {
            ModuleRegistry.sendSuccess(this.moduleName, this.successCallback);
        } else {

            FunctionalModule module = (FunctionalModule) ModuleRegistry.modules.get(this.moduleName);
            if (module != null) {
                ModuleRegistry.loadModule(module,
                        new ModuleCallback(this.successCallback, this.errorCallback));
            } else {
                ModuleRegistry.sendError(this.moduleName, this.errorCallback, 1250,
                        "Invalid module name specified");
            }
        }
    }
}
