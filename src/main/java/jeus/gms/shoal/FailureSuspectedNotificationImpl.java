/*
 * Adapts the engine's failure-suspected signal to FailureSuspectedNotification; the member token
 * is read from the wrapped signal by SignalNotification.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;

import jeus.gms.listener.FailureSuspectedNotification;

public class FailureSuspectedNotificationImpl extends SignalNotification implements FailureSuspectedNotification {
    public FailureSuspectedNotificationImpl(FailureSuspectedSignal signal) {
        super(signal);
    }
}
