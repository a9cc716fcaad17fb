package com.wellato.logger.NetworkPersistor;

/**
 * Network service used when network calls are mocked: sends nothing and reports success.
 */
public class NetworkServiceTestUtil implements iNetworkService {
    private static NetworkServiceTestUtil instance = null;

    private NetworkServiceTestUtil() {
    }

    public static synchronized NetworkServiceTestUtil getInstance() {
        if (instance == null) {
            instance = new NetworkServiceTestUtil();
        }
        return instance;
    }

    @Override
    public void send(String payload, NetworkService.CallBack callBack) {
        callBack.networkCallback(true, null);
    }
}
