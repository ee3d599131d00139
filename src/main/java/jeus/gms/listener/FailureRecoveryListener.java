package jeus.gms.listener;

/**
 * Told, on the member chosen to recover, that another member has failed.
 */
public interface FailureRecoveryListener extends Listener {
	/**
	 * @param failedMemberToken the member token of the failed member
	 */
	void processFailureRecovery(String failedMemberToken);
}
