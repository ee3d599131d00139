// Stand-in for the group-communication engine: sends a message to one peer.
package com.sun.enterprise.mgmt.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;

import java.io.IOException;

public interface MessageSender {
    boolean send(PeerID peerID, Message message, boolean reliably) throws IOException;

    void start() throws IOException;

    void stop() throws IOException;
}
