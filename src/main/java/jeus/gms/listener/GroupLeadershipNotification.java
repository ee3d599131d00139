/*
 * Passed to processGroupLeadership; carries only the token of the member concerned.
 */
package jeus.gms.listener;

public interface GroupLeadershipNotification {
	String getMemberToken();
}
