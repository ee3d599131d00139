// Stand-in for the group-communication engine: the distributed state cache, keyed by component, member and key.
package com.sun.enterprise.ee.cms.core;

import java.io.Serializable;
import java.util.Map;

public interface DistributedStateCache {
    void addToCache(String componentName, String memberToken, Serializable key, Serializable value) throws GMSException;

    Serializable getFromCache(String componentName, String memberToken, Serializable key) throws GMSException;

    Map<Serializable, Serializable> getFromCacheForPattern(String componentName, String memberToken);

    void removeFromCache(String componentName, String memberToken, Serializable key) throws GMSException;

    Map<Serializable, Serializable> getAllCache();

    boolean isFirstSyncDone();
}
