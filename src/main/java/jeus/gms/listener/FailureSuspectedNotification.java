/*
 * Passed to processFailureSuspected; carries only the token of the suspected member.
 */
package jeus.gms.listener;

public interface FailureSuspectedNotification {
	String getMemberToken();
}
