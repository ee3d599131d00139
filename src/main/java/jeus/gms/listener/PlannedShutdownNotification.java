/*
 * Passed to processPlannedShutdown; carries only the token of the member concerned.
 */
package jeus.gms.listener;

public interface PlannedShutdownNotification {
	String getMemberToken();
}
