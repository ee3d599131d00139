// Stand-in for the group-communication engine: base of the action factories (a callback and the signal type it takes).
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.ActionFactory;
import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.Signal;

abstract class ActionFactoryImpl implements ActionFactory {
    private final CallBack callBack;
    private final Class<? extends Signal> signalType;

    ActionFactoryImpl(CallBack callBack, Class<? extends Signal> signalType) {
        this.callBack = callBack;
        this.signalType = signalType;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public Class<? extends Signal> getSignalType() {
        return signalType;
    }
}
