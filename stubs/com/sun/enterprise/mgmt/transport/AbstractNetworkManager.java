// Stand-in for the group-communication engine: the network manager a provider plugs in; listeners are kept by message type.
package com.sun.enterprise.mgmt.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractNetworkManager<T extends Serializable> {
    protected final Map<Integer, MessageListener> messageListeners = new ConcurrentHashMap<>();
    protected PeerID<T> localPeerID;

    public abstract void initialize(String groupName, String instanceName, Map properties) throws IOException;

    public void start() throws IOException {
    }

    public void stop() throws IOException {
        messageListeners.clear();
    }

    public void addMessageListener(MessageListener messageListener) {
        if (messageListener != null) {
            messageListeners.put(messageListener.getType(), messageListener);
        }
    }

    public PeerID<T> getLocalPeerID() {
        return localPeerID;
    }

    public abstract boolean send(PeerID peerID, Message message, boolean reliably) throws IOException;

    public abstract boolean broadcast(Message message, boolean reliably) throws IOException;

    public abstract void receiveMessage(Message message, Map piggyback);

    public abstract boolean isConnected(PeerID peerID);

    public abstract void removePeerID(PeerID peerID);
}
