// Stand-in for the group-communication engine: messages, fences and membership queries of one member.
package com.sun.enterprise.ee.cms.core;

import java.util.List;
import java.util.Set;

public interface GroupHandle {
    void sendMessage(String componentName, byte[] message, boolean reliably) throws GMSException;

    void sendMessage(String targetToken, String componentName, byte[] message, boolean reliably) throws GMSException;

    void sendMessage(Set<String> targetTokens, String componentName, byte[] message, boolean reliably) throws GMSException;

    void raiseFence(String componentName, String memberToken) throws GMSException;

    void lowerFence(String componentName, String memberToken) throws GMSException;

    boolean isFenced(String componentName, String memberToken);

    boolean isMemberAlive(String memberToken);

    List<String> getCurrentCoreMembers();

    List<String> getAllCurrentMembers();

    boolean isGroupLeader();

    String getGroupLeader();

    /** Asks the others for their cache contents again. */
    void forceDSCSync();
}
