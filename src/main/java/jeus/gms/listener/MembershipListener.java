package jeus.gms.listener;

/**
 * Hears members join, fail and leave. With ignoreLoopback() true, events about this member itself
 * are not delivered.
 */
public interface MembershipListener extends Listener {
	void processJoin(JoinNotification notification);

	void processFailure(FailureNotification notification);

	void processPlannedShutdown(PlannedShutdownNotification notification);

	boolean ignoreLoopback();
}
