/*
 * Carries cluster messages over a reliable multicast transport. The constructor builds one
 * configuration and uses it twice: once to bind a receiving server and once to connect a sending
 * transport. start brings the receiver up first and then the sender. Outgoing messages are turned
 * into plain bytes and sent either plainly or reliably. Incoming byte arrays arrive through the
 * listener callback, are parsed back into messages and handed to the owning network manager's
 * receiveMessage. stop sets a flag so that exceptions the transport reports during shutdown are
 * not logged as warnings.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.AbstractMultiMessageSender;
import com.sun.enterprise.mgmt.transport.AbstractNetworkManager;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageImpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.net.impl.NodeInfo;
import jeus.transport.LifeCycleStates;
import jeus.transport.Transport;
import jeus.transport.TransportFactory;
import jeus.transport.rmc.ReliableMulticastTransportConfig;
import jeus.transport.rmc.ReliableMulticastTransportFactory;
import jeus.transport.rmc.ReliableMulticastTransportServer;
import jeus.transport.rmc.ReliableTransport;
import jeus.transport.rmc.ReliableTransportListener;
import jeus.util.logging.JeusLogger;

class JeusUDPTransportWrapper extends AbstractMultiMessageSender implements ReliableTransportListener {
    private static final Logger LOG = JeusLogger.getLogger(JeusUDPTransportWrapper.class);

    private final AbstractNetworkManager manager;
    private ReliableMulticastTransportServer receiver;
    private ReliableTransport sender;
    private boolean stopping;
    
    public JeusUDPTransportWrapper(AbstractNetworkManager manager, PeerID<NodeInfo> localPeerID, 
        String host, String multicastAddress, int multicastPort, 
        int multicastPacketSize, int multicastTimeToLive) throws IOException {
        this.manager = manager;
        this.localPeerID = localPeerID;
        ReliableMulticastTransportFactory factory = (ReliableMulticastTransportFactory) 
            TransportFactory.getTransportFactory("rmc");
        ReliableMulticastTransportConfig config = (ReliableMulticastTransportConfig) 
            factory.createTransportConfig();
        config.setGroup(localPeerID.getGroupName());
        config.setName(localPeerID.getInstanceName());
        // socket
        config.setPort(multicastPort);
        config.setAddress(multicastAddress);
        config.setBufferSize(multicastPacketSize);
        // The time to live is never below 4: a configured 1 becomes 4, while 8 stays 8.
        config.setTimeToLive(Math.max(multicastTimeToLive, 4));
        config.setInterfaceAddress(host);
        receiver = (ReliableMulticastTransportServer) factory.bind(config);
        // Registers this object so that received packets reach onMessage and transport errors
        // reach onException.
        receiver.setTransportListener(this);
        sender = (ReliableTransport) factory.connect(config);
    }

    public void start() throws IOException {
        super.start();
        try {
            receiver.start();
        } catch (Throwable throwable) {
            // If the receiver fails to start, it is stopped only when it got as far as running.
            // The error is then rethrown, so the sender is never started. Non-IO errors are
            // wrapped around their cause.
            if (receiver.isRunning()) {
                try { receiver.stop(); } 
                catch (Throwable ignore) { }
            }
            if (throwable instanceof IOException) {
            	throw (IOException) throwable;
            }
            throwable.printStackTrace();
            throw new IOException(throwable.getCause());
        }
        try {
            sender.start();
        } catch (Throwable throwable) {
            // The same cleanup applies to the sender, but the receiver that already started is
            // left running here.
            if (sender.isRunning()) {
                try { sender.stop(); } 
                catch (Throwable ignore) { }
            }
            if (throwable instanceof IOException) {
            	throw (IOException) throwable;
            }
            throw new IOException(throwable.getCause());
        }
    }
    
    public void stop() throws IOException {
        super.stop();
        // The flag is set only after super.stop(), and it is never cleared, so a restarted wrapper
        // keeps suppressing warnings.
        stopping = true;
        try { receiver.stop(); } 
        catch (Throwable ignore) { }
        try { sender.stop(); } 
        catch (Throwable ignore) { }
    }
    
    protected boolean doBroadcast(Message message, boolean reliably) throws IOException {
    	// Returns false without sending unless the sender is in the STARTED state, for example
    	// before start or after stop.
    	if (sender.getState() != LifeCycleStates.STARTED) {
    		return false;
    	}
		byte[] toWrite = message.getPlainBytes();
		if (reliably) {
			sender.sendReliably(toWrite);
		} else {
			sender.send(toWrite);
		}
		return true;
	}

	protected boolean doSend(PeerID peerID, Message message, boolean reliably) throws IOException {
		if (sender.getState() != LifeCycleStates.STARTED) {
    		return false;
    	}
		byte[] toWrite = message.getPlainBytes();
        String instanceName = (peerID != null ? peerID.getInstanceName() : null);
		if (reliably) {
			// Reliable sends carry the target instance name, which is null when no peer is given.
			// The unreliable path sends the bytes with no target at all, exactly like an
			// unreliable broadcast.
			sender.sendReliably(instanceName, toWrite);
		} else {
			sender.send(toWrite);
		}
		return true;
	}

    public void onMessage(byte[] message) {
        Message result = new MessageImpl();
        // Any parse or dispatch failure is caught and logged only at FINE, so one malformed packet
        // does not reach the transport that delivered it.
        try {
        	// parse header; the body starts after the 16-byte header
        	int messageLen = result.parseHeader(message, 0);
            result.parseMessage(message, 16, messageLen);
            manager.receiveMessage(result, null);
        } catch (Throwable t) {
            if (LOG.isLoggable(Level.FINE)) {
            	LOG.log(Level.FINE, "failed to process a received message", t);
            }
        }
    }

	public void onException(Transport transport, Exception exception) {
		if (!stopping) {
			LOG.log(Level.WARNING, "exception occurred", exception);
		}
	}
}
