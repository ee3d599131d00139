// Stand-in for the group-communication engine: a snapshot of the members' advertisements in start order.
package com.sun.enterprise.mgmt;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.util.ArrayList;
import java.util.List;

public class ClusterView {
    private final List<SystemAdvertisement> view;

    ClusterView(List<SystemAdvertisement> view) {
        this.view = view;
    }

    /** A new mutable list on each call. */
    public List<SystemAdvertisement> getView() {
        return new ArrayList<>(view);
    }
}
