package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * HTTP methods; toString() gives the verb passed to HttpURLConnection.setRequestMethod.
 */
public enum KNYHttpMethod {
    GET, POST, PUT, DELETE
}
