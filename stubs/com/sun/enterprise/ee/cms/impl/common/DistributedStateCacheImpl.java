// Stand-in for the group-communication engine: the member's copy of the distributed state cache and fences.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.DistributedStateCache;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Changes apply to the local copy and go to all members; reads are local. */
class DistributedStateCacheImpl implements DistributedStateCache {
    private record Key(String component, String member, Serializable key) implements Serializable {
    }

    private final GMSContext ctx;
    private final Map<Key, Serializable> cache = new ConcurrentHashMap<>();
    private final Set<Key> fences = ConcurrentHashMap.newKeySet();
    volatile boolean firstSyncDone;

    DistributedStateCacheImpl(GMSContext ctx) {
        this.ctx = ctx;
    }

    public void addToCache(String componentName, String memberToken, Serializable key, Serializable value) throws GMSException {
        Key k = new Key(componentName, memberToken, key);
        change(GroupCommunicationProvider.ADD, k, value, () -> {
            cache.put(k, value);
            return true;
        });
    }

    public Serializable getFromCache(String componentName, String memberToken, Serializable key) throws GMSException {
        return cache.get(new Key(componentName, memberToken, key));
    }

    public Map<Serializable, Serializable> getFromCacheForPattern(String componentName, String memberToken) {
        Map<Serializable, Serializable> values = new HashMap<>();
        cache.forEach((k, value) -> {
            if (Objects.equals(k.component(), componentName) && Objects.equals(k.member(), memberToken)) {
                values.put(k.key(), value);
            }
        });
        return values;
    }

    public void removeFromCache(String componentName, String memberToken, Serializable key) throws GMSException {
        Key k = new Key(componentName, memberToken, key);
        change(GroupCommunicationProvider.REMOVE, k, null, () -> {
            cache.remove(k);
            return true;
        });
    }

    public Map<Serializable, Serializable> getAllCache() {
        return new HashMap<>(cache);
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    /** Raising fails while the fence is raised. */
    void fence(String componentName, String memberToken, boolean raise) throws GMSException {
        Key k = new Key(componentName, memberToken, null);
        BooleanSupplier localStep = raise ? () -> fences.add(k) : () -> {
            fences.remove(k);
            return true;
        };
        if (!change(raise ? GroupCommunicationProvider.RAISE : GroupCommunicationProvider.LOWER, k, null, localStep)) {
            throw new GMSException("fence " + componentName + "/" + memberToken + " is raised already");
        }
    }

    boolean isFenced(String componentName, String memberToken) {
        return fences.contains(new Key(componentName, memberToken, null));
    }

    private boolean change(int op, Key k, Serializable value, BooleanSupplier localStep) throws GMSException {
        MessageImpl message = GroupCommunicationProvider.operation(op);
        message.addMessageElement("KEY", k);
        message.addMessageElement("VAL", value);
        return ctx.provider.send(null, message, true, localStep);
    }

    /** A change another member sent. */
    void apply(int op, Message message) {
        Key k = (Key) message.getMessageElement("KEY");
        switch (op) {
            case GroupCommunicationProvider.ADD -> cache.put(k, (Serializable) message.getMessageElement("VAL"));
            case GroupCommunicationProvider.REMOVE -> cache.remove(k);
            case GroupCommunicationProvider.RAISE -> fences.add(k);
            case GroupCommunicationProvider.LOWER -> fences.remove(k);
            default -> GMSContext.LOG.fine("unknown cache operation " + op);
        }
    }

    boolean write(Message message) {
        message.addMessageElement("CACHE", new HashMap<>(cache));
        message.addMessageElement("FENCES", new HashSet<>(fences));
        return true;
    }

    @SuppressWarnings("unchecked")
    void read(Message message) {
        cache.putAll((Map<Key, Serializable>) message.getMessageElement("CACHE"));
        fences.addAll((Set<Key>) message.getMessageElement("FENCES"));
        firstSyncDone = true;
    }
}
