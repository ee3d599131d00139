// Stand-in for the group-communication engine: hands UpdateSystemAdvertisementNotificationSignals to a callback.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.UpdateSystemAdvertisementNotificationSignal;

public class UpdateSystemAdvertisementNotificationActionFactoryImpl extends ActionFactoryImpl {
    public UpdateSystemAdvertisementNotificationActionFactoryImpl(CallBack callBack) {
        super(callBack, UpdateSystemAdvertisementNotificationSignal.class);
    }
}
