// Stand-in for the group-communication engine: creates member contexts and finds them by group name.
package com.sun.enterprise.ee.cms.impl.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GMSContextFactory {
    private static final Map<String, GMSContext> contexts = new ConcurrentHashMap<>();
    /** The context this thread created last, so members started at once in several threads each find their own. */
    private static final ThreadLocal<GMSContext> created = new ThreadLocal<>();

    public static GMSContext produceGMSContext(String memberToken, String groupName, Map<?, ?> properties,
            Map<String, String> customTags) throws Exception {
        GMSContext ctx = new GMSContext(memberToken, groupName, properties, customTags);
        contexts.put(groupName, ctx);
        created.set(ctx);
        return ctx;
    }

    /** The context this thread created last for the group, else the one created last for it. */
    public static GMSContext getGMSContext(String groupName) {
        GMSContext ctx = created.get();
        return ctx != null && ctx.groupName.equals(groupName) ? ctx : contexts.get(groupName);
    }

    static void remove(String groupName, GMSContext ctx) {
        contexts.remove(groupName, ctx);
    }
}
