package com.wellato.logger.NetworkPersistor;

/**
 * Sends one payload to the log server and reports the outcome through the callback.
 */
public interface iNetworkService {
    void send(String payload, NetworkService.CallBack callBack);
}
