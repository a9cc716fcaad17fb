package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.Map;

/**
 * Content formatter for URL form encoded request
 */
public class KNYURLFormEncodeContentFormatter extends KNYBaseContentFormatter {

    //singleton class for URL Form content formatter
    private KNYURLFormEncodeContentFormatter() {
        //restricting object creation outside class   
    }

    public static KNYURLFormEncodeContentFormatter getInstance() {
        return KNYURLFormEncodeContentFormatterSingleton.INSTANCE;
    }

    public static class KNYURLFormEncodeContentFormatterSingleton{
        private static final KNYURLFormEncodeContentFormatter INSTANCE = new KNYURLFormEncodeContentFormatter();
    }

    /**
     * Return array of bytes from the content provided as Map or array of bytes
     */
    @Override
    public byte[] formatContent(Object content) throws NetworkException {

        byte[] urlEncodedData;

        if(content instanceof Map) {

            //if content type is a Map, need to return the content formatted according to the URL encode rules
            urlEncodedData = getEncodedBodyData((Map<String, Object>) content);

        }

        else if(content instanceof byte[]){

            //if content is array of bytes
            urlEncodedData = (byte[]) content;

        }

        else{

            //if content is neither Map nor byte[]
            String errorMessage = "Error in formatting the content. : " + "Content type should be an instance of Map or array of bytes .";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
        }

        return urlEncodedData;
    }

    /**
     * Returns the array of bytes from the Map of body data according to the url encoding rules
     */
    private byte[] getEncodedBodyData(Map<String,Object> content) throws NetworkException {

        String formattedString;
        formattedString= KNYNetworkHelper.getEncodedStringFromDictionary(content);
        return formattedString.getBytes();
    }
}
