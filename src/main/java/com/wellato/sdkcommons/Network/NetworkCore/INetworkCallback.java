package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives the result of a network call once: {"httpResponse", "IntegrityStatus"} and the error, null on success.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException);
}
