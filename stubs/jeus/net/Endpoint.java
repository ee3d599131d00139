// Stand-in for the host server's networking: an endpoint exported under a virtual id that keeps one TCP stream per remote node.
package jeus.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.connection.CrossConnectionException;
import jeus.net.connection.LocalSocketStream;
import jeus.net.impl.NodeInfo;
import jeus.transport.Transport;
import jeus.transport.unification.UnifiedTransportServer;

/**
 * A connection starts with a handshake: the target virtual id (read by the transport server), then
 * the caller's host, port and virtual id and the connection mode. The accepting side answers with
 * a control packet. When two nodes connect to each other at once, or one connects while the other
 * holds a stream to it, the connection opened by the node for which needConnect is true stays and
 * the other is refused with CROSS_CONNECTION; the refused side then uses the stream it accepts.
 * Frames: int length, byte kind, bytes.
 */
public class Endpoint {
    private final String name;
    private final NodeInfo id;
    private final ConnectionListenerFactory factory;
    private final LocalSocketStream local;
    private final Map<SocketID, SocketStream> streams = new ConcurrentHashMap<>();
    private final Set<SocketID> connecting = new HashSet<>();
    private final Map<SocketID, Object> connectLocks = new ConcurrentHashMap<>();
    private UnifiedTransportServer server;

    /** The numbers and the flag tune the host server's connection handling; this stand-in does not use them. */
    public Endpoint(String name, SocketID id, ContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory factory,
            int backlog, boolean daemon, int readTimeout, int pingInterval) {
        this.name = name;
        this.id = (NodeInfo) id;
        this.factory = factory;
        this.local = new LocalSocketStream(id, factory.createConnectionListener(null, id));
    }

    /** Without effect: writes are synchronous, so nothing is pending when a stream closes. */
    public void setNeedSafeClose(boolean needSafeClose) {
    }

    /** Registers with the transport server listening on this node's host and port. */
    public synchronized void export() throws IOException {
        server = UnifiedTransportServer.getUnifiedTransportServer(new InetSocketAddress(id.getHost(), id.getBasePort()));
        if (server == null)
            server = UnifiedTransportServer.getUnifiedTransportServer(new InetSocketAddress(id.getBasePort()));
        if (server == null)
            throw new IOException("no transport server listens on " + id.getHost() + ":" + id.getBasePort());
        server.export(id.getVirtualId(), this);
        accepted(local, 0);
    }

    /** Unregisters and closes every stream. */
    public void unexport() {
        List<SocketStream> all;
        synchronized (this) {
            if (server == null)
                return;
            server.unexport(id.getVirtualId(), this);
            server = null;
            all = new ArrayList<>(streams.values());
        }
        all.forEach(s -> s.close(null));
        local.close(null);
    }

    /**
     * The open stream to target, or a new connection to it. connectionMode and piggyBackedData go
     * to the accepting side's listener (piggyBackedData is not carried and arrives as null).
     */
    public SocketStream getSocketStream(SocketID target, int connectionMode, Object piggyBackedData, int connectTimeout,
            int replyTimeout) throws IOException {
        if (target.equals(id))
            return local;
        synchronized (connectLocks.computeIfAbsent(target, k -> new Object())) {
            synchronized (this) {
                if (server == null)
                    throw new IOException(name + " is not exported");
                SocketStream s = streams.get(target);
                if (s != null)
                    return s;
                connecting.add(target);
            }
            try {
                return connect((NodeInfo) target, connectionMode, connectTimeout, replyTimeout > 0 ? replyTimeout : connectTimeout);
            } finally {
                synchronized (this) {
                    connecting.remove(target);
                }
            }
        }
    }

    private SocketStream connect(NodeInfo target, int mode, int connectTimeout, int replyTimeout) throws IOException {
        Socket socket = new Socket();
        TcpStream st;
        try {
            socket.connect(new InetSocketAddress(target.getHost(), target.getBasePort()), connectTimeout);
            socket.setSoTimeout(replyTimeout);
            st = new TcpStream(target, socket, new DataInputStream(new BufferedInputStream(socket.getInputStream())));
            st.out.writeUTF(vid(target));
            st.out.writeUTF(id.getHost());
            st.out.writeInt(id.getBasePort());
            st.out.writeUTF(vid(id));
            st.out.writeInt(mode);
            st.out.flush();
            int len = st.in.readInt();
            if (st.in.readByte() != SocketStream.CONTROL || len != 1)
                throw new IOException("bad handshake answer from " + target);
            if (st.in.readByte() != NetworkControlPacket.ACCEPT.ordinal()) {
                socket.close();
                return awaitAccepted(target, replyTimeout);
            }
            socket.setSoTimeout(0);
        } catch (EOFException e) {
            socket.close();
            throw new IOException("connection refused by " + target, e);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        synchronized (this) {
            if (server == null) {
                socket.close();
                throw new IOException(name + " is not exported");
            }
            streams.put(target, st);
            notifyAll();
        }
        accepted(st, mode);
        Transport.startDaemon(name + "-reader-" + target, st::readFrames);
        return st;
    }

    /** After a refused cross connection: the stream the other node opens to this one. */
    private synchronized SocketStream awaitAccepted(NodeInfo target, long timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        SocketStream s;
        while ((s = streams.get(target)) == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new CrossConnectionException("connection to " + target + " refused as a cross connection");
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        return s;
    }

    /** Takes a connection handed over by the transport server, then reads its frames on the calling thread. */
    public void accept(Socket socket, DataInputStream in) throws IOException {
        NodeInfo caller = new NodeInfo(in.readUTF(), in.readInt(), nonEmpty(in.readUTF()));
        int mode = in.readInt();
        TcpStream st = new TcpStream(caller, socket, in);
        synchronized (this) {
            SocketStream old = streams.get(caller);
            if (server == null || (old != null || connecting.contains(caller)) && !caller.needConnect(id)) {
                if (server != null)
                    st.write(NetworkControlPacket.CROSS_CONNECTION);
                socket.close();
                return;
            }
            if (old != null)
                old.close(new CrossConnectionException(old + " replaced by a new connection"));
            if (st.listener instanceof AcceptorConnectionListener acceptor)
                acceptor.connectionAllowed(st, NetworkControlPacket.ACCEPT, mode, null);
            else
                st.write(NetworkControlPacket.ACCEPT);
            streams.put(caller, st);
            notifyAll();
        }
        accepted(st, mode);
        st.readFrames();
    }

    private static void accepted(SocketStream s, int mode) throws IOException {
        try {
            s.listener.connectionAccepted(s, mode, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String vid(NodeInfo n) {
        return n.getVirtualId() == null ? "" : n.getVirtualId();
    }

    private static String nonEmpty(String s) {
        return s.isEmpty() ? null : s;
    }

    private final class TcpStream extends SocketStream {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        private final NIOStreamHandler handler = new NIOStreamHandler(this);

        TcpStream(NodeInfo peer, Socket socket, DataInputStream in) throws IOException {
            super(peer, factory.createConnectionListener(socket, peer));
            this.socket = socket;
            this.in = in;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            socket.setTcpNoDelay(true);
        }

        @Override
        public StreamHandler getStreamHandler() {
            return handler;
        }

        @Override
        protected synchronized void send(int kind, byte[] bytes) throws IOException {
            try {
                out.writeInt(bytes.length);
                out.writeByte(kind);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(e);
                throw e;
            }
        }

        void readFrames() {
            try {
                while (true) {
                    byte[] bytes = new byte[in.readInt()];
                    int kind = in.readByte();
                    in.readFully(bytes);
                    received(kind, bytes);
                }
            } catch (Exception e) {
                close(e);
            }
        }

        @Override
        protected void release() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            streams.remove(getSocketID(), this);
        }
    }
}
