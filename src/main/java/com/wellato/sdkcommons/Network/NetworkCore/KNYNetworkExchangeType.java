package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * Side of the exchange whose checksum is computed for message integrity.
 */
enum KNYNetworkExchangeType {
    Request, Response
}
