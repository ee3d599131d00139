// Stand-in for the host server's networking: one stream of frames between an endpoint and a node.
package jeus.net;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.io.handler.StreamHandler;

/**
 * Frames are messages, replies or control packets. A reply frame completes the oldest listener
 * still waiting on the stream; listeners that gave up are passed over.
 */
public abstract class SocketStream {
    protected static final int MESSAGE = 0, REPLY = 1, CONTROL = 2;
    private static final Logger LOG = Logger.getLogger(SocketStream.class.getName());

    private final SocketID socketID;
    protected final ConnectionListener listener;
    private final Deque<ReplyListener> waiting = new ArrayDeque<>();
    private final AtomicBoolean closed = new AtomicBoolean();

    protected SocketStream(SocketID socketID, ConnectionListener listener) {
        this.socketID = socketID;
        this.listener = listener;
    }

    /** The node at the other end. */
    public SocketID getSocketID() {
        return socketID;
    }

    public StreamHandler getStreamHandler() {
        return null;
    }

    public void write(byte[] bytes) throws IOException {
        frame(MESSAGE, bytes);
    }

    public synchronized void write(byte[] bytes, ReplyListener replyListener) throws IOException {
        synchronized (waiting) {
            waiting.add(replyListener);
        }
        frame(MESSAGE, bytes);
    }

    public void writeReply(byte[] bytes) throws IOException {
        frame(REPLY, bytes);
    }

    public void write(NetworkControlPacket packet) throws IOException {
        frame(CONTROL, new byte[] { (byte) packet.ordinal() });
    }

    private void frame(int kind, byte[] bytes) throws IOException {
        if (closed.get())
            throw new IOException(this + " is closed");
        send(kind, bytes);
    }

    /** Carries one frame to the other end. */
    protected abstract void send(int kind, byte[] bytes) throws IOException;

    /** Handles a frame that came in. */
    protected void received(int kind, byte[] bytes) {
        if (kind == REPLY) {
            ReplyListener l;
            do {
                synchronized (waiting) {
                    l = waiting.poll();
                }
            } while (l != null && !l.replyReceived(bytes));
        } else if (kind == MESSAGE) {
            listener.runDelegatedTask(() -> {
                try {
                    listener.receiveMessage(bytes, this, null);
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "failed to process a message on " + this, e);
                }
            }, false, bytes);
        }
    }

    /** Ends the stream once: resources are released, waiting listeners fail, the connection listener is told. */
    protected void close(Exception exception) {
        if (!closed.compareAndSet(false, true))
            return;
        release();
        List<ReplyListener> pending;
        synchronized (waiting) {
            pending = new ArrayList<>(waiting);
            waiting.clear();
        }
        IOException e = exception instanceof IOException io ? io : new IOException(this + " closed", exception);
        for (ReplyListener l : pending)
            l.connectionClosed(e, this);
        listener.connectionClosed(exception, this);
    }

    /** Frees what the stream holds; called once, before anyone is told of the close. */
    protected void release() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + socketID + ")";
    }
}
