// Stand-in for the group-communication engine: the members' advertisements with their versions, and the leader rule.
package com.sun.enterprise.mgmt;

import com.sun.enterprise.ee.cms.impl.base.CustomTagNames;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterViewManager {
    /** Start order: START_TIME, then token. */
    private static final Comparator<SystemAdvertisement> START_ORDER =
            Comparator.comparingLong((SystemAdvertisement a) -> tag(a, CustomTagNames.START_TIME))
                    .thenComparing(SystemAdvertisement::getName);
    /** Leader order: highest NODE_PRIORITY, then start order. */
    private static final Comparator<SystemAdvertisement> LEADER_ORDER =
            Comparator.comparingLong((SystemAdvertisement a) -> -tag(a, CustomTagNames.NODE_PRIORITY))
                    .thenComparing(START_ORDER);

    private final Map<String, SystemAdvertisement> advs = new HashMap<>();
    private final Map<String, Long> versions = new HashMap<>();

    private static long tag(SystemAdvertisement adv, CustomTagNames name) {
        return Long.parseLong(adv.getCustomTags().getOrDefault(name.toString(), "0"));
    }

    public synchronized ClusterView getLocalView() {
        return new ClusterView(sorted());
    }

    private List<SystemAdvertisement> sorted() {
        List<SystemAdvertisement> list = new ArrayList<>(advs.values());
        list.sort(START_ORDER);
        return list;
    }

    public synchronized List<String> getTokens() {
        List<String> tokens = new ArrayList<>();
        for (SystemAdvertisement adv : sorted()) {
            tokens.add(adv.getName());
        }
        return tokens;
    }

    public synchronized SystemAdvertisement get(String token) {
        return advs.get(token);
    }

    /** The version of the member's advertisement, -1 for one not in the view. */
    public synchronized long getVersion(String token) {
        return versions.getOrDefault(token, -1L);
    }

    public synchronized SystemAdvertisement put(SystemAdvertisement adv, long version) {
        versions.put(adv.getName(), version);
        return advs.put(adv.getName(), adv);
    }

    public synchronized SystemAdvertisement remove(String token) {
        versions.remove(token);
        return advs.remove(token);
    }

    public synchronized String getLeader() {
        return advs.isEmpty() ? null : Collections.min(advs.values(), LEADER_ORDER).getName();
    }
}
