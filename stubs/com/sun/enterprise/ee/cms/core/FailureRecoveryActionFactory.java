// Stand-in for the group-communication engine: hands the failure recovery signals for one component to a callback.
package com.sun.enterprise.ee.cms.core;

public interface FailureRecoveryActionFactory extends ActionFactory {
}
