// Stand-in for the group-communication engine: hands JoinNotificationSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;

public class JoinNotificationActionFactoryImpl extends ActionFactoryImpl {
    public JoinNotificationActionFactoryImpl(CallBack callBack) {
        super(callBack, JoinNotificationSignal.class);
    }
}
