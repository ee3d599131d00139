// Stand-in for the group-communication engine: starts the engine for one member.
package com.sun.enterprise.ee.cms.core;

import com.sun.enterprise.ee.cms.impl.common.GMSContextFactory;

import java.util.Map;

public class GMSFactory {
    /** Builds the member's advertisement and context and initializes its network manager. */
    public static GroupManagementService startGMSModule(String memberToken, String groupName,
            GroupManagementService.MemberType memberType, Map<?, ?> properties, Map<String, String> customTags) {
        try {
            return GMSContextFactory.produceGMSContext(memberToken, groupName, properties, customTags);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the group communication engine for " + memberToken, e);
        }
    }
}
