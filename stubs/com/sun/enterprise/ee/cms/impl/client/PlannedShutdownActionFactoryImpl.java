// Stand-in for the group-communication engine: hands PlannedShutdownSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;

public class PlannedShutdownActionFactoryImpl extends ActionFactoryImpl {
    public PlannedShutdownActionFactoryImpl(CallBack callBack) {
        super(callBack, PlannedShutdownSignal.class);
    }
}
