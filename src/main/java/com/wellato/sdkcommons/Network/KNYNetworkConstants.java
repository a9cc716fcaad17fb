/*
 * Collects the header names, content types and string keys that callers and the request path use
 * to describe requests, options and multipart parts.
 */
package com.wellato.sdkcommons.Network;

public class KNYNetworkConstants {

    public static final String CONTENTTYPE = "Content-Type";
    public static final String CONTENTTYPE_APPLICATIONJSON = "application/json";
    public static final String HOSTNAMESLIST = "hostNamesList";
    public static final String CONTEXT = "context";
    public static final String SALT = "salt";
    public static final String HTTPRESPONSE_OBJECT = "httpResponse";
    public static final String INTEGRITY_STATUS = "IntegrityStatus";
    /**
     * validateOptions rejects a request whose options map this key to anything other than a
     * Boolean.
     */
    public static final String SKIP_MESSAGE_INTEGRITY = "skipMessageIntegrity";
    public static final String VALIDATE_RESPONSE = "validateResp";
    //Multi-Part Form Data
    public static final String PARTS = "parts";
    /**
     * KNYNetworkUtility puts each generated multipart boundary into the body map under this key,
     * alongside the matching Content-Type header.
     */
    public static final String BOUNDARY = "boundary";
    public static final String CONTENTTYPE_OCTETSTREAM = "application/octet-stream";
    public static final String PARTCONTENT = "partContent";
    public static final String HEADERNAME = "headerName";
    public static final String CONTENTTYPE_FORMURLENCODE = "form/x-www-form-urlencoded";
    public static final String CONTENTTYPE_APPLICATIONURLENCODE = "application/x-www-form-urlencoded";
    public static final String ALGO = "algo";
    public static final String PARTNAME = "name";
}
