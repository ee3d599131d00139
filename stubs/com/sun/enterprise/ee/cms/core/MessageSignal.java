// Stand-in for the group-communication engine: a component message from a member.
package com.sun.enterprise.ee.cms.core;

public interface MessageSignal extends Signal {
    byte[] getMessage();

    String getTargetComponent();
}
