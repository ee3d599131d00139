/*
 * Adapts the engine's failure signal to FailureNotification; getMemberToken is inherited from
 * SignalNotification and reads the signal.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;

import jeus.gms.listener.FailureNotification;

public class FailureNotificationImpl extends SignalNotification implements FailureNotification {
    public FailureNotificationImpl(FailureNotificationSignal signal) {
        super(signal);
    }
}
