// Stand-in for the host server's networking: a node's address (host, base port) and the virtual id of its endpoint.
package jeus.net.impl;

import java.io.Serializable;
import java.util.Objects;

import jeus.net.SocketID;

public class NodeInfo implements SocketID, Serializable {
    private final String host;
    private final int port;
    private final String virtualId;

    public NodeInfo(String host, int port, String virtualId) {
        this.host = host;
        this.port = port;
        this.virtualId = virtualId;
    }

    /** The flag is not kept: it takes no part in naming the node. */
    public NodeInfo(String host, int port, String virtualId, boolean flag) {
        this(host, port, virtualId);
    }

    public String getHost() {
        return host;
    }

    public int getBasePort() {
        return port;
    }

    public String getVirtualId() {
        return virtualId;
    }

    /** A strict order over nodes: of two nodes, the one for which this is true keeps its connection. */
    public boolean needConnect(NodeInfo other) {
        int c = host.compareTo(other.host);
        if (c == 0)
            c = Integer.compare(port, other.port);
        if (c == 0)
            c = Objects.toString(virtualId, "").compareTo(Objects.toString(other.virtualId, ""));
        return c < 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeInfo n && host.equals(n.host) && port == n.port && Objects.equals(virtualId, n.virtualId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, virtualId);
    }

    @Override
    public String toString() {
        return host + ":" + port + "/" + virtualId;
    }
}
