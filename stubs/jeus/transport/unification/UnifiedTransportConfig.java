// Stand-in for the host server's transports: where a unified transport server listens.
package jeus.transport.unification;

public class UnifiedTransportConfig {
    String hostName;
    int port;

    /** null listens on every address. */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
