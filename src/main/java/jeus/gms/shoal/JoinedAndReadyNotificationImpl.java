/*
 * Adapts the engine's joined-and-ready signal to JoinedAndReadyNotification; the member token is
 * read from the wrapped signal by SignalNotification.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;

import jeus.gms.listener.JoinedAndReadyNotification;

public class JoinedAndReadyNotificationImpl extends SignalNotification implements JoinedAndReadyNotification {
    public JoinedAndReadyNotificationImpl(JoinedAndReadyNotificationSignal signal) {
        super(signal);
    }
}
