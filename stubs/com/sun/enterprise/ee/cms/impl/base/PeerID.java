// Stand-in for the group-communication engine: identifies a member (unique ID, group, instance name).
package com.sun.enterprise.ee.cms.impl.base;

import java.io.Serializable;
import java.util.Objects;

public class PeerID<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final PeerID<String> NULL_PEER_ID = new PeerID<>(null, null, null);

    private final T uniqueID;
    private final String groupName;
    private final String instanceName;

    public PeerID(T uniqueID, String groupName, String instanceName) {
        this.uniqueID = uniqueID;
        this.groupName = groupName;
        this.instanceName = instanceName;
    }

    public T getUniqueID() {
        return uniqueID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerID<?> p && Objects.equals(uniqueID, p.uniqueID)
                && Objects.equals(groupName, p.groupName) && Objects.equals(instanceName, p.instanceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueID, groupName, instanceName);
    }

    @Override
    public String toString() {
        return instanceName + "@" + groupName + "(" + uniqueID + ")";
    }
}
