// Stand-in for the group-communication engine: health state of a member (type 2 messages carry it under "HM").
package com.sun.enterprise.mgmt;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.io.Serializable;
import java.util.List;

public class HealthMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int ALIVE = 1;
    public static final int STOPPING = 4;

    private final List<Entry> entries;

    public HealthMessage(Entry entry) {
        entries = List.of(entry);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** A member's advertisement, its state and the version of the advertisement (raised by every update). */
    public record Entry(SystemAdvertisement adv, int state, long version) implements Serializable {
        public boolean isState(int s) {
            return state == s;
        }
    }
}
