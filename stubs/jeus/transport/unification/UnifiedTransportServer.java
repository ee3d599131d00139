// Stand-in for the host server's transports: one TCP listener per host:port, handing each connection to the endpoint it names.
package jeus.transport.unification;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.net.Endpoint;
import jeus.transport.Transport;

public class UnifiedTransportServer extends Transport {
    private static final Map<InetSocketAddress, UnifiedTransportServer> started = new ConcurrentHashMap<>();

    private final InetSocketAddress address;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    UnifiedTransportServer(UnifiedTransportConfig config) {
        address = config.hostName == null ? new InetSocketAddress(config.port)
                : new InetSocketAddress(config.hostName, config.port);
    }

    /** The started server listening on address, or null. */
    public static UnifiedTransportServer getUnifiedTransportServer(InetSocketAddress address) {
        return started.get(address);
    }

    public void export(String virtualId, Endpoint endpoint) {
        endpoints.put(virtualId, endpoint);
    }

    public void unexport(String virtualId, Endpoint endpoint) {
        endpoints.remove(virtualId, endpoint);
    }

    @Override
    protected void open() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(address);
        serverSocket = ss;
        started.put(address, this);
        startDaemon("UnifiedTransportServer-" + address, () -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    startDaemon("UnifiedTransportServer-connection-" + s.getRemoteSocketAddress(), () -> handOver(s));
                } catch (IOException closed) {
                }
            }
        });
    }

    /** Reads the target virtual id and lets that endpoint take the connection. */
    private void handOver(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Endpoint endpoint = endpoints.get(in.readUTF());
            if (endpoint != null) {
                endpoint.accept(s, in);
                return;
            }
        } catch (IOException ignore) {
        }
        try {
            s.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    protected void close() {
        started.remove(address, this);
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
    }
}
