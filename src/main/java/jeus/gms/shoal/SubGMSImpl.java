/*
 * Keeps no state beyond the parent and the sub-group name, so every answer is read fresh from the
 * parent at call time. Listener registration and message sends go through parent methods that take
 * the sub-group. The membership methods read the parent's sub-group view map. Cache, fence, host,
 * advertisement and sub-group switching calls pass their arguments to the parent unchanged.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.Listener;
import jeus.util.HostInfo;

/**
 * The JeusGMS of one sub-group: listeners and message component names are scoped to the
 * sub-group, and members and leader are those of the sub-group, the first member in start order
 * leading it. What is not sub-group specific is delegated to the parent.
 */
public class SubGMSImpl implements JeusGMS {
    /**
     * Any number of sub-group views may share one parent; each call sees the parent's current
     * state, including whether it has started.
     */
    private final JeusGMSImpl parent;
    /**
     * Key into the parent's sub-view map, and the extra argument for compose and for the sub-group
     * register overloads.
     */
    private final String subGroup;

    public SubGMSImpl(JeusGMSImpl parent, String subGroup) {
        this.parent = parent;
        this.subGroup = subGroup;
    }

    @Override
    public void registerListener(Listener listener) {
        // Registers with the parent under this sub-group rather than through the parent's
        // one-argument form.
        parent.registerListener(listener, subGroup);
    }

    @Override
    public void deregisterListener(Listener listener) {
        parent.deregisterListener(listener, subGroup);
    }

    @Override
    public boolean isMemberAlive(String node) {
        // Both checks must pass, so a member that the parent reports as alive but that belongs to
        // another sub-group gives false.
        return getAllCurrentMembers().contains(node) && parent.isMemberAlive(node);
    }

    @Override
    public Set<String> getCurrentCoreMembers() {
        // Core members are not told apart here; the sub-group's current members are returned.
        return getAllCurrentMembers();
    }

    /**
     * The sub-group's members in start order; empty before start or when the sub-group has none.
     */
    @Override
    public Set<String> getAllCurrentMembers() {
        // The started check comes first, so the sub-view map is not read before start; a sub-group
        // missing from the map also gives null.
        Set<String> members = parent.isStarted() ? parent.getSubView().get(subGroup) : null;
        // Callers never get null: an absent sub-group yields a new empty set.
        return members == null ? new LinkedHashSet<String>() : members;
    }

    @Override
    public boolean isGroupLeader() {
        // An empty sub-group gives a null leader, and equals then returns false.
        return parent.getMemberToken().equals(getGroupLeader());
    }

    @Override
    public String getGroupLeader() {
        Set<String> members = getAllCurrentMembers();
        // The first member in iteration order leads; for example, members [x, y] give x, and an
        // empty set gives null.
        return members.isEmpty() ? null : members.iterator().next();
    }

    @Override
    public String getMemberToken() {
        return parent.getMemberToken();
    }

    @Override
    public String getGroupName() {
        return parent.getGroupName();
    }

    @Override
    public HostInfo getHostInfo(String memberToken) {
        return parent.getHostInfo(memberToken);
    }

    @Override
    public int getPIDFromSystemAdvertisement(String memberToken) {
        return parent.getPIDFromSystemAdvertisement(memberToken);
    }

    @Override
    public SystemAdvertisement getSystemAdvertisementForMember(String memberToken) {
        return parent.getSystemAdvertisementForMember(memberToken);
    }

    @Override
    public void sendMessage(String component, byte[] message) throws JEUSGMSException {
        // The component name is passed through parent.compose with this sub-group. All six send
        // overloads do the same and pass their other arguments unchanged.
        parent.sendMessage(parent.compose(component, subGroup), message);
    }

    @Override
    public void sendMessage(String component, String target, byte[] message) throws JEUSGMSException {
        parent.sendMessage(parent.compose(component, subGroup), target, message);
    }

    @Override
    public void sendMessage(String component, Set<String> targets, byte[] message) throws JEUSGMSException {
        parent.sendMessage(parent.compose(component, subGroup), targets, message);
    }

    @Override
    public void sendMessage(String component, byte[] message, boolean safe) throws JEUSGMSException {
        parent.sendMessage(parent.compose(component, subGroup), message, safe);
    }

    @Override
    public void sendMessage(String component, String target, byte[] message, boolean safe) throws JEUSGMSException {
        parent.sendMessage(parent.compose(component, subGroup), target, message, safe);
    }

    @Override
    public void sendMessage(String component, Set<String> targets, byte[] message, boolean safe) throws JEUSGMSException {
        parent.sendMessage(parent.compose(component, subGroup), targets, message, safe);
    }

    @Override
    public void addToCache(String memberToken, String componentName, Serializable key, Serializable value) throws JEUSGMSException {
        // Cache calls get no sub-group: componentName reaches the parent unchanged, unlike the
        // component in sendMessage.
        parent.addToCache(memberToken, componentName, key, value);
    }

    @Override
    public Serializable getFromCache(String memberToken, String componentName, Serializable key) throws JEUSGMSException {
        return parent.getFromCache(memberToken, componentName, key);
    }

    @Override
    public Map<Serializable, Serializable> getAllFromCache(String memberToken, String componentName) throws JEUSGMSException {
        return parent.getAllFromCache(memberToken, componentName);
    }

    @Override
    public void removeFromCache(String memberToken, String componentName, Serializable key) throws JEUSGMSException {
        parent.removeFromCache(memberToken, componentName, key);
    }

    @Override
    public void raiseFence(String group, String fenceKey) throws JEUSGMSException {
        // Fence arguments pass through unchanged; no sub-group is added.
        parent.raiseFence(group, fenceKey);
    }

    @Override
    public void lowerFence(String group, String fenceKey) throws JEUSGMSException {
        parent.lowerFence(group, fenceKey);
    }

    @Override
    public boolean isFenced(String group, String fenceKey) {
        return parent.isFenced(group, fenceKey);
    }

    @Override
    public JeusGMS getSubGMS(String subGroup) {
        // The name goes to the parent as given and is not combined with this view's sub-group.
        return parent.getSubGMS(subGroup);
    }

    @Override
    public void changeSubGroup(String subGroup) {
        // Only the parent is told; this view's subGroup field is final and keeps its old value.
        parent.changeSubGroup(subGroup);
    }
}
