/*
 * Adapts the engine's join signal to JoinNotification; the member token is read from the wrapped
 * signal by SignalNotification.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;

import jeus.gms.listener.JoinNotification;

public class JoinNotificationImpl extends SignalNotification implements JoinNotification {
    public JoinNotificationImpl(JoinNotificationSignal signal) {
        super(signal);
    }
}
