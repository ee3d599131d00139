/*
 * Passed to processJoinedAndReady; carries only the token of the member concerned.
 */
package jeus.gms.listener;

public interface JoinedAndReadyNotification {
	String getMemberToken();
}
