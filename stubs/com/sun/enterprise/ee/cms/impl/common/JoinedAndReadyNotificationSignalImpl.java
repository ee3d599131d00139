// Stand-in for the group-communication engine: signal: JoinedAndReadyNotificationSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class JoinedAndReadyNotificationSignalImpl extends SignalImpl implements JoinedAndReadyNotificationSignal {
    public JoinedAndReadyNotificationSignalImpl(String memberToken, String groupName, SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
