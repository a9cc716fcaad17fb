package com.wellato.sdkcommons.Network;

/**
 * It holds commonsDomain and future domain errors.
 *
 */
public class SDKCommonsErrorDomains {

    /**
     * KNYNetworkHelper repeats this literal instead of referencing it. Changing it here does not
     * change those exceptions.
     */
    public static final String KNYCONSTANT_NETWORK_ERROR_DOMAIN = "SDKCommonsDomain";


}
