// Stand-in for the host server's networking: the stream of an endpoint to itself, delivering in-process.
package jeus.net.connection;

import jeus.net.ConnectionListener;
import jeus.net.SocketID;
import jeus.net.SocketStream;

public class LocalSocketStream extends SocketStream {
    public LocalSocketStream(SocketID socketID, ConnectionListener listener) {
        super(socketID, listener);
    }

    @Override
    protected void send(int kind, byte[] bytes) {
        received(kind, bytes);
    }
}
