package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Network.KNYRequestContentType;

/**
 * Returns the formatter that turns a request body of the given content type into bytes.
 */
public class KNYContentFormatterFactory {

    public static KNYBaseContentFormatter getContentFormatter(KNYRequestContentType requestContentType) {
        if (requestContentType == KNYRequestContentType.KNYRequestContentTypeFormURLEncoded)
            return KNYURLFormEncodeContentFormatter.getInstance();
        if (requestContentType == KNYRequestContentType.KNYRequestContentTypeMultipart)
            return KNYMultipartContentFormatter.getInstance();
        //a JSON body comes as a string or as bytes
        return KNYBaseContentFormatter.getInstance();
    }
}
