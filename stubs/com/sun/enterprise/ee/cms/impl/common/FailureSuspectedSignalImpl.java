// Stand-in for the group-communication engine: signal: FailureSuspectedSignal.
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class FailureSuspectedSignalImpl extends SignalImpl implements FailureSuspectedSignal {
    public FailureSuspectedSignalImpl(String memberToken, String groupName, SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
    }
}
