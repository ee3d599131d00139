// Stand-in for the group-communication engine: receives the messages of one type.
package com.sun.enterprise.mgmt.transport;

public interface MessageListener {
    void receiveMessageEvent(MessageEvent event) throws MessageIOException;

    int getType();
}
