package com.wellato.cms.client;

/**
 * Key-value storage for the metrics client's state between launches (last access time, offline
 * session count and access data, user id, custom report data).
 */
interface StorageCMSManager {
    Object getItem(String key);

    void storeItem(String key, Object value);

    void removeItem(String key);
}
