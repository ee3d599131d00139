// Stand-in for the group-communication engine: signal: FailureNotificationSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class FailureNotificationSignalImpl extends SignalImpl implements FailureNotificationSignal {
    public FailureNotificationSignalImpl(String memberToken, String groupName, SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
