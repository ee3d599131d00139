/*
 * Handles JEUS network callbacks for JeusNetworkManager and turns them into Shoal transport
 * actions. Allowed and accepted sockets are added to the manager's vms collection when it exists,
 * and removed from it on close. A close caused by an exception other than CrossConnectionException
 * reports the remote node as failed, using the manager's thread pool. Incoming byte arrays are
 * header-checked in runDelegatedTask before their processor is queued on that pool, while
 * receiveMessage parses a full message and passes it to the manager.
 */
package jeus.gms.shoal.transport;

import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.VersionMismatchException;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.RejectedExecutionException;

import jeus.net.AcceptorConnectionListener;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.net.connection.CrossConnectionException;
import jeus.net.connection.LocalSocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.logging.JeusLogger;

class JeusGMSConnectionListener implements AcceptorConnectionListener {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(JeusGMSConnectionListener.class);

    private final JeusNetworkManager networkManager;
    /**
     * Set on the first version mismatch so that message is logged only once per listener; volatile
     * so every thread calling runDelegatedTask sees the change.
     */
    private volatile boolean versionMismatch = false;


    public JeusGMSConnectionListener(JeusNetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    /**
     * Does nothing; streams are registered in connectionAllowed and connectionAccepted instead.
     */
    @Override
    public void connectionEstablished(SocketStream sockStream) {

    }

    @Override
    public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet,
                                  int connectionMode, Object piggyBackedData) throws IOException {

        if (logger.isLoggable(JeusMessage_ShoalTransport._10_LEVEL) && !(sockStream instanceof LocalSocketStream)){
            logger.log(JeusMessage_ShoalTransport._10_LEVEL, JeusMessage_ShoalTransport._10, sockStream);
        }

        // Writes the received control packet back to the peer before the stream is added to vms.
        sockStream.write(packet);

        if (networkManager.vms != null)
            networkManager.vms.add(sockStream);
    }

    @Override
    public void connectionConnected(SocketStream sockStream) throws SocketException {

    }

    @Override
    public void connectionAccepted(SocketStream sockStream, int connectionMode,
                                   Object piggyBackedData) throws Exception {

        if (logger.isLoggable(JeusMessage_ShoalTransport._11_LEVEL) && !(sockStream instanceof LocalSocketStream)){
            logger.log(JeusMessage_ShoalTransport._11_LEVEL, JeusMessage_ShoalTransport._11, sockStream);
        }

        if (networkManager.vms != null)
            networkManager.vms.add(sockStream);

    }

    @Override
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        // Only byte arrays are handled; anything else is dropped after a FINE log.
        if (! (message instanceof byte[])) {
            if (logger.isLoggable(JeusMessage_ShoalTransport._12_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._12_LEVEL, JeusMessage_ShoalTransport._12);
            }
            return;
        }

        byte[] byteMessage = (byte[]) message;
        Message msg = new MessageImpl();

        try {
            // Only the header is read, to reject messages of another version; the parsed message
            // is not used further here.
            msg.parseHeader(byteMessage, 0);
        } catch (VersionMismatchException e) {
            if (! versionMismatch) {
                versionMismatch = true;
                if (logger.isLoggable(JeusMessage_ShoalTransport._13_LEVEL))
                    logger.log(JeusMessage_ShoalTransport._13_LEVEL, JeusMessage_ShoalTransport._13,
                                e.getMyVersion(), e.getYourVersion());
            }
            return;
        }

        try {
            // Submission is skipped once the pool is shut down, and a rejection is logged only
            // while the pool is still running, so a shutdown does not produce SEVERE logs.
            if (!networkManager.managedThreadPool.isShutdown())
                networkManager.managedThreadPool.submit(messageProcessor);

        } catch (RejectedExecutionException ignore) {
            if (!networkManager.managedThreadPool.isShutdown() && logger.isLoggable(JeusMessage_ShoalTransport._14_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._14_LEVEL,
                        JeusMessage_ShoalTransport._14, networkManager.managedThreadPool);
            }
        }
    }

    @Override
    public Object getPiggybackData(int messageType, SocketStream sockStream,
                                   Object piggyBackedData) {
        return piggyBackedData;
    }

    @Override
    public void receiveMessage(Object obj, SocketStream sockStream,
                               Object controlInfo) throws Exception {

        // The cast sits outside the try, so a non-byte[] object reaches the caller as a
        // ClassCastException instead of being logged.
        byte[] byteMessage = (byte[]) obj;
        Message msg = new MessageImpl();
        // Any error from parsing or delivery is caught and logged with the stream's socket ID, so
        // one bad packet does not escape the callback.
        try {
            int messageLen = msg.parseHeader(byteMessage, 0);
            // the message body follows the 16-byte header
            msg.parseMessage(byteMessage, 16, messageLen);
            networkManager.receiveMessage(msg, null);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_ShoalTransport._15_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._15_LEVEL,
                        JeusMessage_ShoalTransport._15, sockStream.getSocketID(), t);
            }
        }
    }

    @Override
    public void connectionClosed(Exception exception, final SocketStream sockStream) {
        // A stream whose socket ID is null is never removed from vms.
        if (networkManager.vms != null && sockStream.getSocketID() != null)
            networkManager.vms.remove(sockStream);

        // No peer failure is reported for a CrossConnectionException.
        if (exception != null && !(exception instanceof CrossConnectionException)) {
            if (!networkManager.managedThreadPool.isShutdown())
                networkManager.managedThreadPool.submit(new Runnable() {
                    public void run() {
                        networkManager.notifyPeerFailure((NodeInfo) sockStream.getSocketID());
                    }
                });
        }
    }
}
