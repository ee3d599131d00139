// Stand-in for the group-communication engine: hands FailureSuspectedSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;

public class FailureSuspectedActionFactoryImpl extends ActionFactoryImpl {
    public FailureSuspectedActionFactoryImpl(CallBack callBack) {
        super(callBack, FailureSuspectedSignal.class);
    }
}
