// Stand-in for the group-communication engine: the member's network manager (loaded by name) and its view.
package com.sun.enterprise.mgmt;

import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.Utility;
import com.sun.enterprise.mgmt.transport.AbstractNetworkManager;
import com.sun.enterprise.mgmt.transport.Message;

import java.io.IOException;
import java.util.Map;

public class ClusterManager {
    private final ClusterViewManager viewManager = new ClusterViewManager();
    private final AbstractNetworkManager<?> networkManager;

    /** SHOAL_GROUP_COMMUNICATION_PROVIDER names the network manager class; "Jeus" stands for the host server's. */
    public ClusterManager(String groupName, String memberToken, Map<?, ?> properties) throws Exception {
        String provider = Utility.getStringProperty("SHOAL_GROUP_COMMUNICATION_PROVIDER", "Jeus", properties);
        String className = "Jeus".equals(provider) ? "jeus.gms.shoal.transport.JeusNetworkManager" : provider;
        networkManager = (AbstractNetworkManager<?>) Class.forName(className).getDeclaredConstructor().newInstance();
        networkManager.initialize(groupName, memberToken, properties);
    }

    public ClusterViewManager getClusterViewManager() {
        return viewManager;
    }

    public AbstractNetworkManager<?> getNetworkManager() {
        return networkManager;
    }

    /** Sends to one peer, or to all when target is null. */
    public void transmit(PeerID<?> target, Message message, boolean reliably) throws GMSException {
        try {
            if (target == null ? networkManager.broadcast(message, reliably) : networkManager.send(target, message, reliably)) {
                return;
            }
        } catch (IOException e) {
            throw new GMSException("cannot send " + message + " to " + (target == null ? "the group" : target), e);
        }
        throw new GMSException("cannot send " + message + " to " + (target == null ? "the group" : target));
    }
}
