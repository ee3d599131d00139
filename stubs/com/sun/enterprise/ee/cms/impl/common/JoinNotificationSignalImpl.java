// Stand-in for the group-communication engine: signal: JoinNotificationSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.util.List;

public class JoinNotificationSignalImpl extends SignalImpl implements JoinNotificationSignal {
    /** The startup type and member list are taken as callers pass them; every start here is an instance startup. */
    public JoinNotificationSignalImpl(String memberToken, String groupName, GMSConstants.startupType startupType,
            List<String> currentMembers, SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
