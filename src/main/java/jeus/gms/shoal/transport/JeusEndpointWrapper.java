/*
 * Sends Shoal messages to peers over JEUS socket streams. Each target PeerID is resolved to the
 * NodeInfo held in its unique ID, and the message's plain bytes are written to the stream the
 * Endpoint returns for that node. The inherited doSend path, sendWithReplyListener and sendReply
 * all go through one private send. The only difference between them is whether the bytes are
 * written plainly, with a reply listener, or as a reply. The two public ReplySender methods first
 * add source and target peer IDs to the message.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.AbstractMessageSender;
import com.sun.enterprise.mgmt.transport.Message;

import java.io.IOException;
import java.io.Serializable;

import jeus.net.Endpoint;
import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;

class JeusEndpointWrapper extends AbstractMessageSender implements ReplySender {
    private final Endpoint endpoint;
    /**
     * Passed to Endpoint.getSocketStream on every send as the connection timeout.
     */
    private final int connectionTimeout;

    /**
     * Selectors for the kind of write used in send; the first two share one branch, where only a
     * non-null listener changes the call.
     */
    private static final int SEND_TYPE_ONLY_WRITE = 0;
    private static final int SEND_TYPE_WRITE_WITH_REPLY_LISTENER = 1;
    private static final int SEND_TYPE_WRITE_REPLY = 2;

    public JeusEndpointWrapper(Endpoint endpoint, int connectionTimeout, PeerID<NodeInfo> localPeerID) {
        this.endpoint = endpoint;
        this.connectionTimeout = connectionTimeout;
        // localPeerID is inherited from AbstractMessageSender; when it is null, the public send
        // methods leave out the sourcePeerId element.
        this.localPeerID = localPeerID;
    }

    protected boolean doSend(PeerID peerID, Message message, boolean reliably) throws IOException {
        // Writes without a listener; the reliably flag is not consulted here.
        return send(peerID, message, null, SEND_TYPE_ONLY_WRITE);
    }

    @Override
    public boolean sendWithReplyListener(PeerID peerID, Message message, ReplyListener replyListener) throws IOException {
        if (peerID == null) throw new IOException("peer ID can not be null");
        if (message == null) throw new IOException("message can not be null");

        if (localPeerID != null)
            message.addMessageElement("sourcePeerId", localPeerID);
        message.addMessageElement("targetPeerId", peerID);

        return send(peerID, message, replyListener, SEND_TYPE_WRITE_WITH_REPLY_LISTENER);
    }

    @Override
    public boolean sendReply(PeerID peerID, Message message) throws IOException {
        if (peerID == null) throw new IOException("peer ID can not be null");
        if (message == null) throw new IOException("message can not be null");

        if (localPeerID != null)
            message.addMessageElement("sourcePeerId", localPeerID);
        message.addMessageElement("targetPeerId", peerID);

        return send(peerID, message, null, SEND_TYPE_WRITE_REPLY);
    }

    /**
     * Failure is reported only by IOException, so the return value is always true. Null arguments,
     * the NULL_PEER_ID sentinel and a unique ID that is not a NodeInfo each throw before anything
     * is written.
     */
    private boolean send(PeerID peerID, Message message, ReplyListener replyListener, int sendType) throws IOException {
        if (peerID == null) throw new IOException("peer ID can not be null");
        if (endpoint == null) throw new IOException("endpoint can not be null");
        if (message == null) throw new IOException("message can not be null");
        if (peerID.equals(PeerID.NULL_PEER_ID)) throw new IOException("Unknown target PeerID.");

        Serializable uniqueID = peerID.getUniqueID();
        if (uniqueID instanceof NodeInfo) {
            NodeInfo nodeInfo = (NodeInfo) uniqueID;
            SocketStream socketStream = endpoint.getSocketStream(nodeInfo,
                    0, null, connectionTimeout, 0);

            switch (sendType){
                case SEND_TYPE_ONLY_WRITE :
                case SEND_TYPE_WRITE_WITH_REPLY_LISTENER:
                    if (replyListener != null)
                        socketStream.write(message.getPlainBytes(), replyListener);
                    else
                        socketStream.write(message.getPlainBytes());
                    break;
                case SEND_TYPE_WRITE_REPLY:
                    socketStream.writeReply(message.getPlainBytes());
                    break;
                default:
                    socketStream.write(message.getPlainBytes());
                    break;
            }
            return true;
        } else {
            throw new IOException("the unique ID of the peer ID must be NodeInfo type");
        }
    }
}
