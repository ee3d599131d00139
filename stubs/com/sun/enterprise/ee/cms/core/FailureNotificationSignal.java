// Stand-in for the group-communication engine: a member failed.
package com.sun.enterprise.ee.cms.core;

public interface FailureNotificationSignal extends Signal {
}
