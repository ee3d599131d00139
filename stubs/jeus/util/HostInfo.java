// Stand-in for the host server's utilities: a host name and port pair.
package jeus.util;

public record HostInfo(String host, int port) {
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
