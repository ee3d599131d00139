// Stand-in for the host server's networking: waits for the reply to a frame written on a stream.
package jeus.net;

public interface ReplyListener {
    /** false when it no longer waits; the reply then goes to the next waiting listener. */
    boolean replyReceived(Object reply);

    void connectionClosed(Exception exception, SocketStream stream);
}
