package com.wellato.logger.NetworkPersistor;

import java.util.ArrayList;
import java.util.List;

/**
 * Network service used when network calls are mocked: keeps each payload instead of sending it and
 * reports success.
 */
public class NetworkServiceTestUtil implements iNetworkService {
    private static NetworkServiceTestUtil instance = null;
    public final List<String> sentPayloads = new ArrayList<String>();

    private NetworkServiceTestUtil() {
    }

    public static synchronized NetworkServiceTestUtil getInstance() {
        if (instance == null) {
            instance = new NetworkServiceTestUtil();
        }
        return instance;
    }

    @Override
    public synchronized void send(String payload, NetworkService.CallBack callBack) {
        sentPayloads.add(payload);
        callBack.networkCallback(true, null);
    }
}
