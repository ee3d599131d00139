// Stand-in for the group-communication engine: a member joined and is ready.
package com.sun.enterprise.ee.cms.core;

public interface JoinedAndReadyNotificationSignal extends Signal {
}
