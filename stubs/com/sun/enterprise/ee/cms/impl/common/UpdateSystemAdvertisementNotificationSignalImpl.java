// Stand-in for the group-communication engine: signal: UpdateSystemAdvertisementNotificationSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.UpdateSystemAdvertisementNotificationSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class UpdateSystemAdvertisementNotificationSignalImpl extends SignalImpl
        implements UpdateSystemAdvertisementNotificationSignal {
    private final SystemAdvertisement oldAdv;

    public UpdateSystemAdvertisementNotificationSignalImpl(String memberToken, String groupName,
            SystemAdvertisement adv, SystemAdvertisement oldAdv) {
        super(memberToken, groupName, adv);
        this.oldAdv = oldAdv;
    }

    public SystemAdvertisement getOldSystemAdvertisement() {
        return oldAdv;
    }
}
