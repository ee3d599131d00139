/*
 * Adapts the engine's leadership signal to GroupLeadershipNotification; the member token is read
 * from the wrapped signal by SignalNotification.
 */
package jeus.gms.shoal;

import com.sun.enterprise.ee.cms.core.GroupLeadershipNotificationSignal;

import jeus.gms.listener.GroupLeadershipNotification;

public class GroupLeadershipNotificationImpl extends SignalNotification implements GroupLeadershipNotification {
    public GroupLeadershipNotificationImpl(GroupLeadershipNotificationSignal signal) {
        super(signal);
    }
}
