// Stand-in for the host server's networking: a reply listener that a thread waits on.
package jeus.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import jeus.util.WaitTimeoutException;

public class MsgSync implements ReplyListener {
    private final long timeout;
    private boolean done;
    private Object reply;
    private Exception failure;

    public MsgSync(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public synchronized boolean replyReceived(Object reply) {
        if (done)
            return false;
        this.reply = reply;
        done = true;
        notifyAll();
        return true;
    }

    public synchronized void connectionClosed(Exception exception, SocketStream stream) {
        if (!done) {
            failure = exception != null ? exception : new IOException("connection closed");
            done = true;
            notifyAll();
        }
    }

    /** The reply; WaitTimeoutException when none came within the timeout, IOException when the connection closed first. */
    public synchronized Object waitReply() throws WaitTimeoutException, IOException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                done = true;
                throw new WaitTimeoutException("no reply within " + timeout + " ms");
            }
            try {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        if (failure != null)
            throw failure instanceof IOException io ? io : new IOException(failure);
        return reply;
    }
}
