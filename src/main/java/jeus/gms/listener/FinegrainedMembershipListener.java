package jeus.gms.listener;

/**
 * A membership listener that also hears leader changes, suspected failures and members that are
 * ready.
 */
public interface FinegrainedMembershipListener extends MembershipListener {
	void processGroupLeadership(GroupLeadershipNotification notification);

	void processFailureSuspected(FailureSuspectedNotification notification);

	void processJoinedAndReady(JoinedAndReadyNotification notification);
}
