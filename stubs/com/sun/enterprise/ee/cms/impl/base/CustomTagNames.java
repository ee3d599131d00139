// Stand-in for the group-communication engine: names of the advertisement tags.
package com.sun.enterprise.ee.cms.impl.base;

public enum CustomTagNames {
    START_TIME, PROCESS_ID, SUB_GROUP, NODE_PRIORITY
}
