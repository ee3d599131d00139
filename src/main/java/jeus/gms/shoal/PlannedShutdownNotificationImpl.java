/*
 * Adapts the engine's planned-shutdown signal to PlannedShutdownNotification; the member token is
 * read from the wrapped signal by SignalNotification.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;

import jeus.gms.listener.PlannedShutdownNotification;

public class PlannedShutdownNotificationImpl extends SignalNotification implements PlannedShutdownNotification {
    public PlannedShutdownNotificationImpl(PlannedShutdownSignal signal) {
        super(signal);
    }
}
