// Stand-in for the group-communication engine: signal: PlannedShutdownSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class PlannedShutdownSignalImpl extends SignalImpl implements PlannedShutdownSignal {
    /** Every shutdown here is an instance shutdown, so the type is taken as callers pass it. */
    public PlannedShutdownSignalImpl(String memberToken, String groupName, GMSConstants.shutdownType shutdownType,
            SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
