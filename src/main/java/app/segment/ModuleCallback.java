/*
 * Holds the two script callbacks of one load so the module can report later; each notify call
 * hands the name to the registry, which posts nothing for a null function.
 */
package app.segment;

import com.solvavo.vm.Function;

public class ModuleCallback {
    private Function successCallback;
    private Function errorCallback;

    public ModuleCallback(Function successCallback, Function errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public void notifySuccess(final String name) {
        ModuleRegistry.sendSuccess(name, successCallback);
    }

    public void notifyError(final String name, final int code, final String msg) {
        ModuleRegistry.sendError(name, errorCallback, code, msg);
    }
}
