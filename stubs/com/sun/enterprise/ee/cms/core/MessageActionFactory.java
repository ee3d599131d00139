// Stand-in for the group-communication engine: hands the messages for one component to a callback.
package com.sun.enterprise.ee.cms.core;

public interface MessageActionFactory extends ActionFactory {
    /** True when messages go out one at a time, in order; otherwise they may go out concurrently. */
    boolean isOrdered();
}
