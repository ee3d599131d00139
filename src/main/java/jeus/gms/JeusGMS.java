/*
 * Gathers membership, listener, messaging, state-cache and sub-group operations into one
 * interface, plus two string constants.
 */
package jeus.gms;

public interface JeusGMS extends MembershipManagement, ListenerRegistry, MessageSender,
	DistributedStateCache, SubGroupManagement {

	public static final String COMPONENT_DELIM = "::";
	public static final String RESERVED_FOR_DEFAULT_GROUP = "__Default__";
}
