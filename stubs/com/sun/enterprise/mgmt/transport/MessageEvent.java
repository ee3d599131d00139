// Stand-in for the group-communication engine: a received message with its source and target peers.
package com.sun.enterprise.mgmt.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;

import java.util.EventObject;

public class MessageEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Message message;
    private final PeerID sourcePeerID;
    private final PeerID targetPeerID;

    public MessageEvent(Object source, Message message, PeerID sourcePeerID, PeerID targetPeerID) {
        super(source);
        this.message = message;
        this.sourcePeerID = sourcePeerID;
        this.targetPeerID = targetPeerID;
    }

    public Message getMessage() {
        return message;
    }

    public PeerID getSourcePeerID() {
        return sourcePeerID;
    }

    public PeerID getTargetPeerID() {
        return targetPeerID;
    }
}
