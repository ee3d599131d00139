// Stand-in for the host server's transports: receives what the UDP multicast transport delivers.
package jeus.transport.rmc;

import jeus.transport.Transport;

public interface ReliableTransportListener {
    void onMessage(byte[] message);

    void onException(Transport transport, Exception exception);
}
