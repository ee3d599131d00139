/*
 * Sends cluster messages to peer nodes over per-node socket streams from a JEUS endpoint, in place
 * of real multicast. A map from node to open stream is filled in two ways: by a connect task that
 * the constructor schedules every timeout milliseconds, and by send when a node has no stream yet.
 * A per-node flag keeps these two from connecting the same node at once. Unicast, reply-listener
 * and reply writes all go through send. Broadcasts write to every open stream, and stop() waits on
 * a latch that a STOPPING health broadcast releases after its last write.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.HealthMessage;
import com.sun.enterprise.mgmt.transport.AbstractMultiMessageSender;
import com.sun.enterprise.mgmt.transport.Message;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.net.Endpoint;
import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.server.work.ManagedThreadPool;
import jeus.util.ScheduledExecutor;

public class JeusVirtualMulticastSender extends AbstractMultiMessageSender implements ReplySender {
    /**
     * These select the write path in send: a plain write, a write with a reply listener, or
     * writeReply on a stream freshly obtained from the endpoint.
     */
    private static final int SEND_TYPE_ONLY_WRITE = 0;
    private static final int SEND_TYPE_WRITE_WITH_REPLY_LISTENER = 1;
    private static final int SEND_TYPE_WRITE_REPLY = 2;

    private final Endpoint endpoint;
    /**
     * Known peer nodes, filled in the constructor. doConnectTask iterates them in needConnect
     * order and compares their count with nodes to see whether any node still lacks a stream.
     */
    private final Set<NodeInfo> nodeInfos = new ConcurrentSkipListSet<>(new Comparator<NodeInfo>() {
        @Override
        public int compare(NodeInfo o1, NodeInfo o2) {
            if (o1 == o2 || o1.equals(o2))
                return 0;
            return o1.needConnect(o2) ? -1 : 1;
        }
    });
    /**
     * Open stream per node, written by add and cleared by remove; send and doBroadcast read it.
     */
    private final ConcurrentMap<NodeInfo, SocketStream> nodes = new ConcurrentHashMap<NodeInfo, SocketStream>();
    /**
     * One flag per peer, created in the constructor. Whoever flips it from false to true owns the
     * connection attempt for that node until it sets it back, so send and doConnectTask don't both
     * connect the same node into nodes at once.
     */
    private final ConcurrentMap<NodeInfo, AtomicBoolean> connecting = new ConcurrentHashMap<NodeInfo, AtomicBoolean>();
    /**
     * Milliseconds, used as the connect task period, the NIO write argument of the stopping
     * broadcast and the connect arguments. For the connect arguments it is cast to int and the
     * second one doubled, e.g. 3000 gives 3000 and 6000.
     */
    private final long timeout;
    private final ManagedThreadPool pool;
    /**
     * Set when a stopping broadcast begins and counted down once all its writes finish; stop()
     * waits on it when it is present.
     */
    private CountDownLatch lastMessage;
    /**
     * Once true, connect ticks return without work; volatile because the scheduler thread reads
     * it.
     */
    private volatile boolean closed = false;

    /**
     * Every peer's NodeInfo and connecting flag are registered before doConnectTask is scheduled
     * with no initial delay, so the first tick already sees all peers.
     */
    public JeusVirtualMulticastSender(Endpoint endpoint, PeerID<NodeInfo> localPeerID, List<PeerID<NodeInfo>> peerIDList, long timeout, ManagedThreadPool threadPool) {
        this.endpoint = endpoint;
        this.localPeerID = localPeerID;
        this.timeout = timeout;
        this.pool = threadPool;
        for (PeerID<NodeInfo> peerID : peerIDList) {
            nodeInfos.add(peerID.getUniqueID());
            connecting.putIfAbsent(peerID.getUniqueID(), new AtomicBoolean());
        }

        ScheduledExecutor.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                doConnectTask();
            }
        }, 0, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Marks the sender closed, then, if a stopping broadcast has begun, blocks until it has
     * written to every node, so the stop message goes out before the base class stops. An
     * interrupt ends the wait early and is swallowed.
     */
    public void stop() throws IOException {
        closed = true;
        if (lastMessage != null) {
            try {
                lastMessage.await();
            } catch (InterruptedException ignore) {
            }
        }
        super.stop();
    }

    /**
     * Ordinary point-to-point send: a plain write with no reply handling; the reliably flag is not
     * used here.
     */
    protected boolean doSend(final PeerID peerID, final Message message, boolean reliably) throws IOException {
        return send(peerID, message, null, SEND_TYPE_ONLY_WRITE);
    }

    /**
     * Tags the message with the source peer ID (when a local ID is known) and the target peer ID,
     * then writes it so that replyListener receives either the answer or the failure.
     */
    public boolean sendWithReplyListener(PeerID peerID, Message message, ReplyListener replyListener) throws IOException {
        if (peerID == null) {
            throw new IOException("peer ID can not be null");
        }
        if (message == null) {
            throw new IOException("message can not be null");
        }
        if (localPeerID != null) {
            message.addMessageElement("sourcePeerId", localPeerID);
        }
        message.addMessageElement("targetPeerId", peerID);
        return send(peerID, message, replyListener, SEND_TYPE_WRITE_WITH_REPLY_LISTENER);
    }

    /**
     * Same tagging as sendWithReplyListener, but the bytes are written as a reply on a stream
     * obtained from the endpoint rather than one cached in nodes.
     */
    public boolean sendReply(PeerID peerID, Message message) throws IOException {
        if (peerID == null) {
            throw new IOException("peer ID can not be null");
        }
        if (message == null) {
            throw new IOException("message can not be null");
        }
        if (localPeerID != null) {
            message.addMessageElement("sourcePeerId", localPeerID);
        }
        message.addMessageElement("targetPeerId", peerID);
        return send(peerID, message, null, SEND_TYPE_WRITE_REPLY);
    }

    /**
     * Resolves the peer to its NodeInfo and writes the message's plain bytes. For non-reply sends
     * with no cached stream, the calling thread connects inline if it can claim the node's flag.
     * If another thread holds the flag, nothing is written and false is returned. A reply listener
     * learns of each failure through connectionClosed, and a thrown IOException is still rethrown.
     */
    private boolean send(PeerID peerID, Message message, ReplyListener replyListener, int sendType) throws IOException {
        if (peerID == null) {
            throw new IOException("peer ID can not be null");
        }
        if (endpoint == null) {
            throw new IOException("endpoint can not be null");
        }
        if (message == null) {
            throw new IOException("message can not be null");
        }
        if (peerID.equals(PeerID.NULL_PEER_ID)) {
            throw new IOException("Unknown target PeerID.");
        }

        Serializable uniqueID = peerID.getUniqueID();
        if (uniqueID instanceof NodeInfo) {
            NodeInfo nodeInfo = (NodeInfo) uniqueID;
            SocketStream socketStream = nodes.get(nodeInfo);
            byte[] plainBytes = message.getPlainBytes();
            if (sendType == SEND_TYPE_WRITE_REPLY) {
                // A reply is written on a stream taken straight from the endpoint, not the nodes
                // map. It is written while another thread holds the flag too; only a flag claimed
                // here is released.
                boolean claimed = connecting.get(nodeInfo).compareAndSet(false, true);
                try {
                    socketStream = endpoint.getSocketStream(nodeInfo, 0, null, (int) timeout, (int) timeout * 2);
                    socketStream.writeReply(plainBytes);
                } finally {
                    if (claimed) {
                        connecting.get(nodeInfo).compareAndSet(true, false);
                    }
                }
                return true;
            } else {
                try {
                    // An inline connect stores the stream through add and rereads it from nodes,
                    // so a stream whose socket ID is not a NodeInfo leaves socketStream null.
                    if (socketStream == null && connecting.get(nodeInfo).compareAndSet(false, true)) {
                        try {
                            add(endpoint.getSocketStream(nodeInfo, 0, null, (int) timeout, (int) timeout * 2));
                            socketStream = nodes.get(nodeInfo);
                        } finally {
                            // The flag is released whether the connect succeeded or threw, so the
                            // next send or tick can retry.
                            connecting.get(nodeInfo).compareAndSet(true, false);
                        }
                    }
                    if (socketStream != null) {
                        if (replyListener != null) {
                            socketStream.write(plainBytes, replyListener);
                        } else {
                            socketStream.write(plainBytes);
                        }
                        return true;
                    } else {
                        if (replyListener != null) {
                            replyListener.connectionClosed(new IOException("closed."), null);
                        }
                        return false;
                    }
                } catch (IOException ex) {
                    if (replyListener != null) {
                        replyListener.connectionClosed(ex, null);
                    }
                    throw ex;
                }
            }
        } else {
            throw new IOException("the unique ID of the peer ID must be NodeInfo type");
        }
    }

    /**
     * Writes one byte array to each stream in nodes; nodes without a stream are skipped. Write
     * errors are ignored and true is returned in both branches.
     */
    protected boolean doBroadcast(Message message, boolean reliably) throws IOException {
        final byte[] plainBytes = message.getPlainBytes();
        if (isPeerStoppingMessage(message)) {
            // the stopping message is written to every node before stop() may continue
            lastMessage = new CountDownLatch(1);
            // Snapshot of the current streams. Each write runs on its own thread, which is joined
            // at once, so nodes are written one after another and the latch drops only after the
            // last.
            final SocketStream[] socks = nodes.values().toArray(new SocketStream[nodes.size()]);
            for (final SocketStream sock : socks) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (sock != null) {
                                StreamHandler handler = sock.getStreamHandler();
                                // An NIO handler write gets timeout passed in and is waited on
                                // with waitDone before moving to the next node.
                                if (handler instanceof NIOStreamHandler) {
                                    ((NIOStreamHandler) handler).write(plainBytes, timeout, false).waitDone();
                                } else {
                                    sock.write(plainBytes);
                                }
                            }
                        } catch (IOException ignore) {
                        }
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException ignore) {
                }
            }
            lastMessage.countDown();
            return true;
        } else {
            // Other broadcasts are handed to the pool, and the method returns without waiting for
            // any write.
            for (final SocketStream sock : nodes.values()) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sock.write(plainBytes);
                        } catch (IOException ignore) {
                        }
                    }
                });
            }
            return true;
        }
    }

    private boolean isPeerStoppingMessage(Message message) {
        // A message counts as the stopping message when its "HM" element is a HealthMessage with
        // any entry in state STOPPING.
        Object value = message.getMessageElement("HM");
        if (value instanceof HealthMessage) {
            HealthMessage hm = (HealthMessage) value;
            for (HealthMessage.Entry healthEntry : hm.getEntries()) {
                if (healthEntry.isState(HealthMessage.STOPPING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on each scheduler tick and returns early when closed or when every known node has a
     * stream (equal sizes). Otherwise each node that lacks a stream and whose flag can be claimed
     * gets a pooled connect. Failures are dropped and the flag released, so with timeout 5000 a
     * down node is retried about every 5 seconds.
     */
    private void doConnectTask() {
        if (closed || nodeInfos.size() == nodes.size()) {
            return;
        }

        for (final NodeInfo nodeInfo : nodeInfos) {
            if (nodes.get(nodeInfo) == null && connecting.get(nodeInfo).compareAndSet(false, true)) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            add(endpoint.getSocketStream(nodeInfo, 0, null, (int) timeout, (int) timeout * 2));
                        } catch (IOException ignore) {
                        } finally {
                            connecting.get(nodeInfo).compareAndSet(true, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops the cached stream keyed by its socket ID, so the next send or connect tick opens a new
     * one.
     */
    void remove(SocketStream sock) {
        if (sock.getSocketID() instanceof NodeInfo) {
            nodes.remove(sock.getSocketID());
        }
    }

    /**
     * Caches a stream under its socket ID, replacing any earlier one; socket IDs that are not
     * NodeInfo are ignored.
     */
    void add(SocketStream sock) {
        if (sock.getSocketID() instanceof NodeInfo) {
            nodes.put((NodeInfo) sock.getSocketID(), sock);
        }
    }
}
