// Stand-in for the group-communication engine: hands the messages of a component to a callback, ordered or not.
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.MessageActionFactory;
import com.sun.enterprise.ee.cms.core.MessageSignal;

public class MessageActionFactoryImpl extends ActionFactoryImpl implements MessageActionFactory {
    private final boolean ordered;

    public MessageActionFactoryImpl(CallBack callBack, boolean ordered) {
        super(callBack, MessageSignal.class);
        this.ordered = ordered;
    }

    public boolean isOrdered() {
        return ordered;
    }
}
