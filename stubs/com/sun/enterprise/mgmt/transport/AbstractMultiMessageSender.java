// Stand-in for the group-communication engine: adds the source peer before a broadcast.
package com.sun.enterprise.mgmt.transport;

import java.io.IOException;

public abstract class AbstractMultiMessageSender extends AbstractMessageSender implements MulticastMessageSender {
    public boolean broadcast(Message message, boolean reliably) throws IOException {
        if (message == null) {
            throw new IOException("message is required");
        }
        if (localPeerID != null) {
            message.addMessageElement("sourcePeerId", localPeerID);
        }
        return doBroadcast(message, reliably);
    }

    protected abstract boolean doBroadcast(Message message, boolean reliably) throws IOException;
}
