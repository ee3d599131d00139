// Stand-in for the group-communication engine: adds the source and target peers before a send.
package com.sun.enterprise.mgmt.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;

import java.io.IOException;

public abstract class AbstractMessageSender implements MessageSender {
    protected PeerID localPeerID;

    public boolean send(PeerID peerID, Message message, boolean reliably) throws IOException {
        if (peerID == null || message == null) {
            throw new IOException("peer ID and message are required");
        }
        if (localPeerID != null) {
            message.addMessageElement("sourcePeerId", localPeerID);
        }
        message.addMessageElement("targetPeerId", peerID);
        return doSend(peerID, message, reliably);
    }

    protected abstract boolean doSend(PeerID peerID, Message message, boolean reliably) throws IOException;

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }
}
