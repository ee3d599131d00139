// Stand-in for the group-communication engine: one member's membership in a group.
package com.sun.enterprise.ee.cms.core;

public interface GroupManagementService {
    enum MemberType { CORE }

    /** Starts the network manager and announces this member; returns at once. */
    void join() throws GMSException;

    /** Planned leave: tells the others and stops the network manager. */
    void shutdown(GMSConstants.shutdownType shutdownType);

    void addActionFactory(ActionFactory actionFactory);

    void addActionFactory(String componentName, MessageActionFactory actionFactory);

    void addActionFactory(String componentName, FailureRecoveryActionFactory actionFactory);

    void removeMessageActionFactory(String componentName);

    void removeFailureRecoveryActionFactory(String componentName);
}
