/*
 * Passed to processJoin; carries only the token of the member that joined.
 */
package jeus.gms.listener;

public interface JoinNotification {
	String getMemberToken();
}
