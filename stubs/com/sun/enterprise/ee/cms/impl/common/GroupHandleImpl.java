// Stand-in for the group-communication engine: component messages, fences and membership queries of one member.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GroupHandle;
import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.mgmt.ClusterViewManager;
import com.sun.enterprise.mgmt.transport.MessageImpl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

class GroupHandleImpl implements GroupHandle {
    private final GMSContext ctx;

    GroupHandleImpl(GMSContext ctx) {
        this.ctx = ctx;
    }

    private ClusterViewManager view() {
        return ctx.provider.getClusterManager().getClusterViewManager();
    }

    private static MessageImpl message(String componentName, byte[] bytes) {
        MessageImpl message = GroupCommunicationProvider.operation(GroupCommunicationProvider.MESSAGE);
        message.addMessageElement("COMP", componentName);
        message.addMessageElement("MSG", bytes);
        return message;
    }

    /** To all others; to this member too when LOOPBACK is true. */
    public void sendMessage(String componentName, byte[] message, boolean reliably) throws GMSException {
        ctx.provider.send(null, message(componentName, message), reliably, () -> true);
        if (ctx.loopback) {
            ctx.deliver(ctx.memberToken, componentName, message);
        }
    }

    public void sendMessage(String targetToken, String componentName, byte[] message, boolean reliably) throws GMSException {
        sendMessage(Collections.singleton(targetToken), componentName, message, reliably);
    }

    /** Fails, sending nothing, when a target is not a current member. */
    public void sendMessage(Set<String> targetTokens, String componentName, byte[] message, boolean reliably) throws GMSException {
        Map<String, PeerID<?>> targets = new LinkedHashMap<>();
        for (String token : targetTokens) {
            SystemAdvertisement adv = view().get(token);
            if (adv == null) {
                throw new GMSException(token + " is not a member of " + ctx.groupName);
            }
            targets.put(token, adv.getID());
        }
        for (Map.Entry<String, PeerID<?>> target : targets.entrySet()) {
            if (target.getKey().equals(ctx.memberToken)) {
                ctx.deliver(ctx.memberToken, componentName, message);
            } else {
                ctx.provider.send(target.getValue(), message(componentName, message), reliably, () -> true);
            }
        }
    }

    public void raiseFence(String componentName, String memberToken) throws GMSException {
        ctx.dsc.fence(componentName, memberToken, true);
    }

    public void lowerFence(String componentName, String memberToken) throws GMSException {
        ctx.dsc.fence(componentName, memberToken, false);
    }

    public boolean isFenced(String componentName, String memberToken) {
        return ctx.dsc.isFenced(componentName, memberToken);
    }

    public boolean isMemberAlive(String memberToken) {
        return view().get(memberToken) != null;
    }

    /** Every member here is a core member. */
    public List<String> getCurrentCoreMembers() {
        // The library leaves spectator members out of this list, but here it is the same list as
        // getAllCurrentMembers.
        return view().getTokens();
    }

    public List<String> getAllCurrentMembers() {
        return view().getTokens();
    }

    public boolean isGroupLeader() {
        return ctx.memberToken.equals(view().getLeader());
    }

    public String getGroupLeader() {
        return view().getLeader();
    }

    public void forceDSCSync() {
        try {
            ctx.provider.send(null, GroupCommunicationProvider.operation(GroupCommunicationProvider.SYNC), true, () -> true);
        } catch (GMSException e) {
            GMSContext.LOG.log(Level.FINE, "cache sync request not sent", e);
        }
    }
}
