// Stand-in for the group-communication engine: hands the failure recovery signals of a component to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoveryActionFactory;
import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;

public class FailureRecoveryActionFactoryImpl extends ActionFactoryImpl implements FailureRecoveryActionFactory {
    public FailureRecoveryActionFactoryImpl(CallBack callBack) {
        super(callBack, FailureRecoverySignal.class);
    }
}
