// Stand-in for the group-communication engine: a member joined.
package com.sun.enterprise.ee.cms.core;

public interface JoinNotificationSignal extends Signal {
}
