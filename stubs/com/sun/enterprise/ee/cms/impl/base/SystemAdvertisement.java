// Stand-in for the group-communication engine: what a member tells the group about itself.
package com.sun.enterprise.ee.cms.impl.base;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface SystemAdvertisement extends Serializable {
    String getName();

    PeerID<?> getID();

    String getCustomTagValue(String tagName) throws NoSuchFieldException;

    /** A copy of the tags. */
    Map<String, String> getCustomTags();

    /** The main sub-group, or null. */
    String getSubGroup();

    /** A copy, never null. */
    Set<String> getAdditionalSubGroups();
}
