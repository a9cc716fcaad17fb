/*
 * Network-layer exception on top of BaseException. Both constructors copy a given throwable's
 * stack trace onto this exception instead of chaining it as the cause, so getCause stays null.
 */
package com.wellato.sdkcommons.Exceptions;

public class NetworkException extends BaseException {

    public NetworkException(int errorCode, String domain, String detailMessage, Throwable throwable) {
        super(errorCode, domain, detailMessage);
        if (throwable != null) {
            this.setStackTrace(throwable.getStackTrace());
        }
    }

    public NetworkException(String detailMessage, String domain, Throwable throwable) {
        // Fixed code 2030 with a prefixed message: for example, "timeout" becomes "An error
        // occurred in the network layer: timeout".
        super(2030, domain,
                String.format("%s: %s", "An error occurred in the network layer", detailMessage));
        if (throwable != null) {
            this.setStackTrace(throwable.getStackTrace());
        }
    }

}
