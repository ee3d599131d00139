// Stand-in for the host server's networking: told what happens on one stream of an endpoint.
package jeus.net;

import java.net.SocketException;

public interface ConnectionListener {
    /** Not called by this stand-in. */
    void connectionEstablished(SocketStream stream);

    /** Not called by this stand-in. */
    void connectionConnected(SocketStream stream) throws SocketException;

    /** The stream is open (on both sides of a connection, and for the local stream). */
    void connectionAccepted(SocketStream stream, int connectionMode, Object piggyBackedData) throws Exception;

    /** Called for each incoming frame that is not a reply; processor runs receiveMessage. */
    void runDelegatedTask(Runnable processor, boolean isReplyPacket, Object message);

    /** Not called by this stand-in. */
    Object getPiggybackData(int messageType, SocketStream stream, Object piggyBackedData);

    void receiveMessage(Object message, SocketStream stream, Object controlInfo) throws Exception;

    /** The stream ended; exception is null when this side closed it. */
    void connectionClosed(Exception exception, SocketStream stream);
}
