// Stand-in for the group-communication engine: raised on the group leader for a failed member.
package com.sun.enterprise.ee.cms.core;

public interface FailureRecoverySignal extends Signal {
    String getComponentName();
}
