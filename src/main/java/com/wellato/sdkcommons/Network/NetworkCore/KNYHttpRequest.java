package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The KNYHttpRequest class represents an HTTP request that contains a valid URL, HTTP headers and body
 */
public class KNYHttpRequest {

    private URL url;
    private KNYHttpMethod method;
    private Map<String, String> headers;
    private byte[] body;

    /**
     * Initialized a KNYHttpRequest with the supplied url and a default HTTP method GET
     * @param url
     * @throws NetworkException
     */
    public KNYHttpRequest(String url) throws NetworkException {
        this(url, KNYHttpMethod.GET);
    }

    /**
     * Initializes a KNYHttpRequest with the supplied url and HTTP method type
     * @param url
     * @param method
     * @throws NetworkException
     */
    public KNYHttpRequest(String url, KNYHttpMethod method) throws NetworkException {

        setUrl(url);
        this.method = method;

        KNYLoggerUtility.getSharedInstance().logDebug("HTTPRequest intialised with url: " + url + " and http method: " + method.toString());
    }

    private void setUrl(String url) throws NetworkException {

        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new NetworkException(2039,
                    "SDKCommonsDomain",
                    "The url used is invalid", e);
        }
    }

    /**
     * Returns the URL that is specified to this http request
     * @return URL - returns a instance of java.net.URL
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Gets the KNYHttpMethod type
     * @return KNYHttpMethod
     */
    public KNYHttpMethod getMethod() {
        return method;
    }

    /**
     * Sets the KNYHttpMethod type
     * @param method
     */
    public void setMethod(KNYHttpMethod method) {
        this.method = method;
    }

    /**
     * Gets the HTTP headers that are set for this request
     * @return Map<String, String> returns the HTTP headers as immutable Map object if it is not null. If it is null returns a new instance of Map object.
     */
    public Map<String, String> getHeaders() {
        return headers != null ? Collections.unmodifiableMap(headers) : new HashMap<String, String>(32);
    }

    /**
     * Sets a single HTTP header with key and value parameters
     * @param key
     * @param value
     */
    public void setHeaders(String key, String value) {

        if(headers == null) {
            headers = new HashMap<>(32);
        }

        headers.put(key, value);
    }

    /**
     * Returns the Http request body
     * @return byte[]
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * Sets the Http request body
     * @param body
     */
    public void setBody(byte... body) {
        this.body = body;
    }
}
