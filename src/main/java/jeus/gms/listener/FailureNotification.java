/*
 * Passed to processFailure; carries only the token of the member concerned.
 */
package jeus.gms.listener;

public interface FailureNotification {
	String getMemberToken();
}
