// Stand-in for the group-communication engine: a member leads the group.
package com.sun.enterprise.ee.cms.core;

public interface GroupLeadershipNotificationSignal extends Signal {
}
