// Stand-in for the group-communication engine: startup and shutdown kinds.
package com.sun.enterprise.ee.cms.core;

public class GMSConstants {
    public enum startupType { INSTANCE_STARTUP }

    public enum shutdownType { INSTANCE_SHUTDOWN }
}
