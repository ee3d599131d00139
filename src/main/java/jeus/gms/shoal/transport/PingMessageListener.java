/*
 * Answers incoming messages of type 5 by sending a new type 6 MessageImpl back to their source.
 * Events are dropped unless they come from a JeusNetworkManager, carry a source peer, and target
 * this node's local peer ID. The reply goes through the network manager's sender 0, and only when
 * that sender implements ReplySender.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageIOException;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;
import com.sun.enterprise.mgmt.transport.MessageSender;

import java.io.IOException;

import jeus.util.logging.JeusLogger;

class PingMessageListener implements MessageListener {

    private static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger(PingMessageListener.class);

    public void receiveMessageEvent(MessageEvent event) throws MessageIOException {
        if (event == null || event.getMessage() == null || !(event.getSource() instanceof JeusNetworkManager)) {
            return;
        }
        JeusNetworkManager networkManager = (JeusNetworkManager)event.getSource();
        PeerID sourcePeerId = event.getSourcePeerID();
        if (sourcePeerId == null) {
            return;
        }
        PeerID targetPeerId = event.getTargetPeerID();
        if (targetPeerId == null || !targetPeerId.equals(networkManager.getLocalPeerID())) {
            return;
        }

        MessageSender sender = networkManager.getMessageSender(0);
        if (sender instanceof ReplySender) {
            ReplySender replySender = (ReplySender)sender;
            // A failed reply is logged with the source instance name when the level is enabled,
            // and is not retried.
            try {
                replySender.sendReply(sourcePeerId, new MessageImpl(6));
            } catch (IOException ie) {
                if(logger.isLoggable(JeusMessage_ShoalTransport._8_LEVEL)){
                    logger.log(JeusMessage_ShoalTransport._8_LEVEL, JeusMessage_ShoalTransport._8, sourcePeerId.getInstanceName());
                }
            }
        }
    }

    /**
     * The message type this listener handles; its replies use type 6.
     */
    public int getType() {
        return 5;
    }
}
