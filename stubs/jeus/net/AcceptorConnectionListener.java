// Stand-in for the host server's networking: a connection listener that also finishes handshakes on the accepting side.
package jeus.net;

import java.io.IOException;

public interface AcceptorConnectionListener extends ConnectionListener {
    /** A connection is let in; the listener writes the packet back to the connecting side. */
    void connectionAllowed(SocketStream stream, NetworkControlPacket packet, int connectionMode, Object piggyBackedData)
            throws IOException;
}
