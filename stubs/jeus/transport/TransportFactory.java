// Stand-in for the host server's transports: finds a transport factory by name.
package jeus.transport;

import jeus.transport.rmc.ReliableMulticastTransportFactory;
import jeus.transport.unification.UnifiedTransportFactory;

public abstract class TransportFactory {
    /** "unification" (the shared TCP listener) or "rmc" (UDP multicast). */
    public static TransportFactory getTransportFactory(String name) {
        return switch (name) {
            case "unification" -> new UnifiedTransportFactory();
            case "rmc" -> new ReliableMulticastTransportFactory();
            default -> throw new IllegalArgumentException("unknown transport " + name);
        };
    }
}
