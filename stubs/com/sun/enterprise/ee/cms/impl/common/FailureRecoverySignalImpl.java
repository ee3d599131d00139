// Stand-in for the group-communication engine: signal: FailureRecoverySignal (component, failed member).
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class FailureRecoverySignalImpl extends SignalImpl implements FailureRecoverySignal {
    private final String componentName;

    public FailureRecoverySignalImpl(String componentName, String memberToken, String groupName,
            SystemAdvertisement adv) {
        super(memberToken, groupName, adv);
        this.componentName = componentName;
    }

    public String getComponentName() {
        return componentName;
    }
}
