// Stand-in for the host server's transports: makes unified transport servers.
package jeus.transport.unification;

import jeus.transport.TransportFactory;

public class UnifiedTransportFactory extends TransportFactory {
    public UnifiedTransportConfig createTransportConfig() {
        return new UnifiedTransportConfig();
    }

    public UnifiedTransportServer bind(UnifiedTransportConfig config) {
        return new UnifiedTransportServer(config);
    }
}
