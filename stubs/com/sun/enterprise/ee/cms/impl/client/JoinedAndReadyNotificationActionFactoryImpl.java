// Stand-in for the group-communication engine: hands JoinedAndReadyNotificationSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;

public class JoinedAndReadyNotificationActionFactoryImpl extends ActionFactoryImpl {
    public JoinedAndReadyNotificationActionFactoryImpl(CallBack callBack) {
        super(callBack, JoinedAndReadyNotificationSignal.class);
    }
}
