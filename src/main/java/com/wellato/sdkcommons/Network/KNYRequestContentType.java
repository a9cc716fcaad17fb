package com.wellato.sdkcommons.Network;

/**
 * Body format of a POST or PUT; picks the formatter in KNYContentFormatterFactory.
 */
public enum KNYRequestContentType {
    KNYRequestContentTypeJSON,
    KNYRequestContentTypeFormURLEncoded,
    KNYRequestContentTypeMultipart
}
