// Stand-in for the group-communication engine: signal: GroupLeadershipNotificationSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.GroupLeadershipNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class GroupLeadershipNotificationSignalImpl extends SignalImpl implements GroupLeadershipNotificationSignal {
    public GroupLeadershipNotificationSignalImpl(String memberToken, String groupName, SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
