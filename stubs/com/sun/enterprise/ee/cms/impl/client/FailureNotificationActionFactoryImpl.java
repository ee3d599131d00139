// Stand-in for the group-communication engine: hands FailureNotificationSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;

public class FailureNotificationActionFactoryImpl extends ActionFactoryImpl {
    public FailureNotificationActionFactoryImpl(CallBack callBack) {
        super(callBack, FailureNotificationSignal.class);
    }
}
