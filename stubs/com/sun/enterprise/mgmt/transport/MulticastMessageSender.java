// Stand-in for the group-communication engine: sends a message to every peer.
package com.sun.enterprise.mgmt.transport;

import java.io.IOException;

public interface MulticastMessageSender {
    boolean broadcast(Message message, boolean reliably) throws IOException;

    void start() throws IOException;

    void stop() throws IOException;
}
