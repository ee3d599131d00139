// Stand-in for the host server's transports: makes the receiving and the sending side of the UDP multicast transport.
package jeus.transport.rmc;

import jeus.transport.TransportFactory;

public class ReliableMulticastTransportFactory extends TransportFactory {
    public ReliableMulticastTransportConfig createTransportConfig() {
        return new ReliableMulticastTransportConfig();
    }

    public ReliableMulticastTransportServer bind(ReliableMulticastTransportConfig config) {
        return new ReliableMulticastTransportServer(config);
    }

    public ReliableTransport connect(ReliableMulticastTransportConfig config) {
        return new ReliableTransport(config);
    }
}
