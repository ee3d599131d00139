// Stand-in for the group-communication engine: a member left by a planned shutdown.
package com.sun.enterprise.ee.cms.core;

public interface PlannedShutdownSignal extends Signal {
}
