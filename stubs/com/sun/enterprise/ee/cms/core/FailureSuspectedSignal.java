// Stand-in for the group-communication engine: a member is suspected to have failed.
package com.sun.enterprise.ee.cms.core;

public interface FailureSuspectedSignal extends Signal {
}
