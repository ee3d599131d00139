// Stand-in for the group-communication engine: signal: MessageSignal (sender token, target component, bytes).
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.MessageSignal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public class MessageSignalImpl extends SignalImpl implements MessageSignal {
    private final String targetComponent;
    private final byte[] message;

    public MessageSignalImpl(String memberToken, String groupName, SystemAdvertisement adv,
            String targetComponent, byte[] message) {
        super(memberToken, groupName, adv);
        this.targetComponent = targetComponent;
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }

    public String getTargetComponent() {
        return targetComponent;
    }
}
