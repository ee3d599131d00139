// Stand-in for the group-communication engine: a member's advertisement.
package com.sun.enterprise.ee.cms.impl.base;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SystemAdvertisementImpl implements SystemAdvertisement {
    private static final long serialVersionUID = 1L;
    private PeerID<?> id;
    private String name;
    private final HashMap<String, String> tags = new HashMap<>();
    private String subGroup;
    private final LinkedHashSet<String> additionalSubGroups = new LinkedHashSet<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PeerID<?> getID() {
        return id;
    }

    public void setID(PeerID<?> id) {
        this.id = id;
    }

    public String getCustomTagValue(String tagName) throws NoSuchFieldException {
        String value = tags.get(tagName);
        if (value == null) {
            throw new NoSuchFieldException(tagName);
        }
        return value;
    }

    public Map<String, String> getCustomTags() {
        return new HashMap<>(tags);
    }

    public void setCustomTags(Map<String, String> customTags) {
        tags.clear();
        tags.putAll(customTags);
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public Set<String> getAdditionalSubGroups() {
        return new LinkedHashSet<>(additionalSubGroups);
    }

    public void addAdditionalSubGroups(String group) {
        additionalSubGroups.add(group);
    }

    @Override
    public String toString() {
        return name + "(" + id + ", " + subGroup + " " + additionalSubGroups + ", " + tags + ")";
    }
}
