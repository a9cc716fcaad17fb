/*
 * Converts a request body to bytes: a byte array is returned unchanged, a String is encoded with
 * the platform default charset, and anything else is logged and rejected with a NetworkException.
 * getInstance returns one shared instance, created by a holder class the first time it is
 * requested.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYBaseContentFormatter {
    /**
     * Package-private, not private, so the formatter subclasses in this package can call it as
     * their super constructor.
     */
    KNYBaseContentFormatter() {
        //restricting object creation outside package   
    }

    public static KNYBaseContentFormatter getInstance() {
        return KNYBaseContentFormatter.KNYBaseContentFormatterSingleton.INSTANCE;
    }

    private static class KNYBaseContentFormatterSingleton {
        private static final KNYBaseContentFormatter INSTANCE = new KNYBaseContentFormatter();
    }

    public byte[] formatContent(Object content) throws NetworkException{

        byte[] bodyData;

        // A null content fails both instanceof tests and so is rejected by the else branch.
        if (content instanceof byte[])
            bodyData = (byte[]) content;
        else if (content instanceof String)
            bodyData = String.valueOf(content).getBytes();
        else {
            String errorMessage = "Error in formatting the content. : " + "Content should be either array of bytes or a string.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);

        }
        return bodyData;
    }

}
