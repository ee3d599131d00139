/*
 * Lets a caller write a message whose answer arrives through a ReplyListener, and write a reply
 * back to a message's sender.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.Message;

import java.io.IOException;

import jeus.net.ReplyListener;

public interface ReplySender {

    /**
     * send message
     */
    public boolean sendWithReplyListener(PeerID targetPeerId, Message message, ReplyListener replyListener) throws IOException;

    public boolean sendReply(PeerID targetPeerId, Message message) throws IOException;
}
