package jeus.gms;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.util.Set;

import jeus.util.HostInfo;

/**
 * Core members are a subset of all current members, and isGroupLeader can be true only on a core
 * node.
 */
public interface MembershipManagement {

	/**
	 * Determine if a specified node is alive.
	 *
	 * @param node a peer node.
	 * @return true if it is alive, false otherwise.
	 */
	boolean isMemberAlive(final String node);

	/**
	 * Return a list of current cluster core members.
	 *
	 * @return Current core members.
	 */
	Set<String> getCurrentCoreMembers();

	/**
	 * Return a list of all of the current cluster members.
	 *
	 * @return all the current members in a cluster.
   */
	Set<String> getAllCurrentMembers();

	/**
	 * Return true if the peer is a group leader.
	 *
	 * @return true if this node a core node and the cluster group leader elected.
	 */
	boolean isGroupLeader();

	/** 
	 * Return the current cluster leader.
	 *
	 * @return the current core member, which is the group leader of this peer's cluster.
	 */
	String getGroupLeader();

	/**
	 * This is this node's own token. The other methods here take a memberToken to name a peer.
	 */
	String getMemberToken();

	String getGroupName();

	HostInfo getHostInfo(String memberToken);

	/**
	 * Get the PID for a member.
	 * @param memberToken node name
	 * @return PID for a given memberToken, if available, or -1 if not
	 */
	int getPIDFromSystemAdvertisement(String memberToken);

	/**
	 * Gets a {@link SystemAdvertisement} for a member.
	 * @param memberToken node name
	 * @return SystemAdvertisement for a given member, if available, or null if not
	 */
	SystemAdvertisement getSystemAdvertisementForMember(String memberToken);
}
