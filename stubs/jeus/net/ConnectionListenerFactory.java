// Stand-in for the host server's networking: makes the listener of each stream.
package jeus.net;

import java.net.Socket;

public interface ConnectionListenerFactory {
    /** socket is null for the local stream. */
    ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
