package jeus.gms.shoal.transport;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.Utility;
import com.sun.enterprise.mgmt.ConfigConstants;
import com.sun.enterprise.mgmt.HealthMessage;
import com.sun.enterprise.mgmt.HealthMonitor;
import com.sun.enterprise.mgmt.transport.AbstractNetworkManager;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;
import com.sun.enterprise.mgmt.transport.MessageSender;
import com.sun.enterprise.mgmt.transport.MulticastMessageSender;
import com.sun.enterprise.mgmt.transport.NetworkUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusThreadPoolProperties;

public class JeusNetworkManager extends AbstractNetworkManager<NodeInfo> implements ConnectionListenerFactory {
    private static final String DEFAULT_IPv4_MULTICAST_ADDRESS = "230.30.1.1";
    private static final String DEFAULT_IPv6_MULTICAST_ADDRESS = "FF01:0:0:0:0:0:0:1";

    private static final JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger(JeusNetworkManager.class);
    private static final String VIRTUAL_ID = "GMS";
    private static final AtomicInteger counter = new AtomicInteger();
    
    private final Map<String, PeerID<NodeInfo>> peerIDMap = new ConcurrentHashMap<String, PeerID<NodeInfo>>();

    /**
     * Whether the network manager is running
     */
    private volatile boolean running;
    
    /**
     * Message sender used to send unicast messages
     */
    private MessageSender tcpSender;
	
    /**
     * Message sender returned for the UDP transport type
     */
    private MessageSender udpSender;
    
    /**
     * Multicast message sender used to broadcast messages
     */
    private MulticastMessageSender multicastSender;
    
    /**
     * Time to live of multicast packets
     */
    private int multicastTimeToLive;
    
    // Initialization settings
    private String host;
	private int tcpPort;
    private int multicastPort;
    private String multicastAddress;
    private int connectionTimeout;
    private int readTimeout;
    private int multicastPacketSize;
    private String virtualMulticastList;
    private int poolMinSize;
    private int poolMaxSize;
    private int poolQueueSize;
    
    private Endpoint endpoint;
    private UnifiedTransportServer uts;
    ManagedThreadPool managedThreadPool;
    private boolean standaloneUnifiedTransportServer;
    
    JeusVirtualMulticastSender vms = null;

    /**
     * Health monitor for this network manager
     */
    private HealthMonitor healthMonitor = null;
    
    /**
     * Configure the network manager using the given properties
     * 
     * @param properties configuration properties
     */
    private void configure(Map properties) {
        // host
        host = Utility.getStringProperty(ConfigConstants.BIND_INTERFACE_ADDRESS.toString(), null, properties);
       
        // tcpPort
        tcpPort = Utility.getIntProperty(JeusConfigConstants.TCPPORT.toString(), 9999, properties);
        // multicastPort
        multicastPort = Utility.getIntProperty(ConfigConstants.MULTICASTPORT.toString(), 3030, properties);
        // multicastAddress 
        final String DEFAULT_MULTICAST_ADDRESS = (NetworkUtility.getPreferIpv6Addresses() ? DEFAULT_IPv6_MULTICAST_ADDRESS : DEFAULT_IPv4_MULTICAST_ADDRESS);
        multicastAddress = Utility.getStringProperty(ConfigConstants.MULTICASTADDRESS.toString(), DEFAULT_MULTICAST_ADDRESS, properties);
        InetAddress validateMulticastAddress = null;
        try {
        	validateMulticastAddress = InetAddress.getByName(multicastAddress);
        } catch (UnknownHostException ignore) {
        }
        if (validateMulticastAddress == null || !validateMulticastAddress.isMulticastAddress()) {
        	if (logger.isLoggable(JeusMessage_ShoalTransport._2_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._2_LEVEL, JeusMessage_ShoalTransport._2, multicastAddress, DEFAULT_MULTICAST_ADDRESS);
        	}
        	multicastAddress = DEFAULT_MULTICAST_ADDRESS;
        }
        
        // connectionTimeout 
        connectionTimeout = Utility.getIntProperty(JeusConfigConstants.CONNECTION_TIMEOUT.toString(), 
            5000, properties);
        // readTimeout
        readTimeout = Utility.getIntProperty(JeusConfigConstants.READ_TIMEOUT.toString(), 
            30000, properties);
        // multicastPacketSize
        multicastPacketSize = Utility.getIntProperty(ConfigConstants.MULTICAST_PACKET_SIZE
                .toString(), 65536, properties);
        
        // virtualMulticastList
        virtualMulticastList = Utility.getStringProperty(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString(), null, properties);
        
        // multicastTimeToLive
        multicastTimeToLive = Utility.getIntProperty(JeusConfigConstants.MULTICAST_TIME_TO_LIVE.toString(), 4, properties);
        
        // poolMinSize
        poolMinSize = Utility.getIntProperty(JeusConfigConstants.POOL_MIN_SIZE.toString(),
            0, properties);
        // poolMaxSize
        poolMaxSize = Utility.getIntProperty(JeusConfigConstants.POOL_MAX_SIZE.toString(),
            20, properties);
        // poolQueueSize
        poolQueueSize = Utility.getIntProperty(JeusConfigConstants.POOL_QUEUE_SIZE.toString(),
            4096, properties);

        if (logger.isLoggable(JeusMessage_ShoalTransport._1_LEVEL)) {
            logger.log(JeusMessage_ShoalTransport._1_LEVEL, JeusMessage_ShoalTransport._1, 
                new Object[] { host, Integer.valueOf(connectionTimeout), Integer.valueOf(readTimeout), 
                multicastAddress, Integer.valueOf(multicastPort), 
                Integer.valueOf(multicastPacketSize), Integer.valueOf(multicastTimeToLive),
                Boolean.valueOf(virtualMulticastList != null),
                Integer.valueOf(poolMaxSize), Integer.valueOf(poolMinSize), Integer.valueOf(poolQueueSize) 
                });
        }
    }
    
    /**
     * Initialize the network manager using the given properties
     * 
     * @param groupName <string> group name for this instance/peerID
     * @param instanceName <String> local instance name
     * @param properties name-value pair properties map
     */
    public void initialize(String groupName, String instanceName, Map properties) throws IOException {
        configure(properties);
        if (localPeerID == null) {
        	String uniqueHost = host;
        	if (uniqueHost == null) {
        		InetAddress firstInetAddress = NetworkUtility.getFirstInetAddress();
        		if (null != firstInetAddress) {
        			uniqueHost = firstInetAddress.getHostAddress();
        		}
        	}
        	if (uniqueHost == null) {
        		throw new IOException("can not find an unique host");
        	}
            NodeInfo nodeInfo = new NodeInfo(uniqueHost, tcpPort, VIRTUAL_ID, false);
	        localPeerID = new PeerID<NodeInfo>(nodeInfo, groupName, instanceName);
	        peerIDMap.put(instanceName, localPeerID);
        }
        // managedThreadPool
        String name = VIRTUAL_ID + "-NetworkManager";
        managedThreadPool = ManagedThreadPoolFactory.createManagedThreadPool(
        	name, poolMinSize, poolMaxSize, JeusThreadPoolProperties.THREAD_KEEP_ALIVE_TIME, poolQueueSize, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, name + "-" + counter.incrementAndGet());
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.setDaemon(true);
                    return t;
                }
        	});
        uts = initUnifiedTransportServer();
        // local endpoint
        endpoint = new Endpoint(name, (SocketID)localPeerID.getUniqueID(), new ContentHandlerCreator(), 
        		this, 200, true, readTimeout, readTimeout / 2);
        endpoint.setNeedSafeClose(false);
    }
    
    /**
     * Initialize the UnifiedTransportServer
     */
    private UnifiedTransportServer initUnifiedTransportServer() throws IOException {
        // localInetSocketAddress
        InetSocketAddress inetSocketAddress = (host != null ? 
        	new InetSocketAddress(host, tcpPort) : new InetSocketAddress(tcpPort));
        // create (or find already existing) unified transport server 
        UnifiedTransportServer server = UnifiedTransportServer.getUnifiedTransportServer(inetSocketAddress);
        if (server == null) {
            standaloneUnifiedTransportServer = true;
            UnifiedTransportFactory transportFactory = (UnifiedTransportFactory) 
                    TransportFactory.getTransportFactory("unification");
            UnifiedTransportConfig config = (UnifiedTransportConfig) transportFactory.createTransportConfig();
            config.setHostName(host);
            config.setPort(tcpPort);
            UnifiedTransportServer newServer = (UnifiedTransportServer) transportFactory.bind(config);
            try {
            	newServer.start();
            	server = newServer;
            } catch (Throwable throwable) {
            	if (throwable instanceof IOException) {
            		throw (IOException) throwable;
            	}
            	throw new IOException(throwable);
            }
        }
        return server;
    }

    /**
     * Start the network manager
     */
    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        
        super.start();
        endpoint.export();
        List<PeerID<NodeInfo>> virtualPeerIdList = getVirtualPeerIDList(virtualMulticastList);
        if (virtualPeerIdList != null && !virtualPeerIdList.isEmpty()) {
        	vms = new JeusVirtualMulticastSender(endpoint, localPeerID, virtualPeerIdList, connectionTimeout, managedThreadPool);
        	multicastSender = vms;
        	tcpSender = vms;
        } else {
            // multicast sender
            multicastSender = new JeusUDPTransportWrapper(this, localPeerID, 
            	host, multicastAddress, multicastPort, multicastPacketSize, multicastTimeToLive);
            // tcp sender
            tcpSender = new JeusEndpointWrapper(endpoint, connectionTimeout, localPeerID);
        }
        // udp sender
        udpSender = tcpSender;
        // start message senders        
        tcpSender.start();
        udpSender.start();
        multicastSender.start();
        addMessageListener(new PingMessageListener());
        running = true;
    }
    
    private List<PeerID<NodeInfo>> getVirtualPeerIDList(String virtualMulticastList) {
    	if (virtualMulticastList == null) {
    		return null;
    	}
    	List<PeerID<NodeInfo>> virtualPeerIdList = new ArrayList<PeerID<NodeInfo>>();
    	String[] addresses = virtualMulticastList.split(",");
    	if (addresses.length > 0) {
    		List<String> virtualMulticastStringList = Arrays.asList(addresses);
    		for (String multicastInfo : virtualMulticastStringList) {
    			PeerID<NodeInfo> peerID = getPeerIDFromVirtualMulticast(multicastInfo);
    			if (peerID != null) {
    				virtualPeerIdList.add(peerID);
    				if (logger.isLoggable(JeusMessage_ShoalTransport._3_LEVEL)) {
    					logger.log(JeusMessage_ShoalTransport._3_LEVEL, JeusMessage_ShoalTransport._3, peerID);
    				}
    			} else {
    				if (logger.isLoggable(JeusMessage_ShoalTransport._4_LEVEL)) {
    					logger.log(JeusMessage_ShoalTransport._4_LEVEL, JeusMessage_ShoalTransport._4, multicastInfo);
    				}
    			}
    		}
    	}
    	return virtualPeerIdList;
    }
    
    private PeerID<NodeInfo> getPeerIDFromVirtualMulticast(String virtualMulticast) {
    	if (virtualMulticast == null) {
        	return null;
        }
    	virtualMulticast = virtualMulticast.trim();
    	if (virtualMulticast.isEmpty()) {
    		try {
    			String host = InetAddress.getLocalHost().getHostAddress();
				NodeInfo nodeInfo = new NodeInfo(host, tcpPort, null, false);
				return new PeerID<NodeInfo>(nodeInfo, localPeerID.getGroupName(), "Unknown_" + host);
			} catch (UnknownHostException ignored) {
			}
    	}
    	// groupName
		String groupName = localPeerID.getGroupName();
		int pipeIndex = virtualMulticast.lastIndexOf('|');
		if (pipeIndex <= 0 || pipeIndex + 1 >= virtualMulticast.length()) {
			return null;
		}
		// instanceName
		String instanceName = virtualMulticast.substring(pipeIndex + 1);
		int colonIndex = virtualMulticast.lastIndexOf(':');
		if (colonIndex <= 0) {
			return null;
		}
		if (pipeIndex <= colonIndex + 1) {
			return null;
		}
		// port
		String portString = virtualMulticast.substring(colonIndex + 1, pipeIndex);
		int port;
		try {
			port = Integer.parseInt(portString);
		} catch (NumberFormatException e) {
			return null;
		}
		if (port <= 0) {
			return null;
		}
		// host
		String host = virtualMulticast.substring(0, colonIndex);
		NodeInfo nodeInfo = new NodeInfo(host, port, VIRTUAL_ID);
		return new PeerID<NodeInfo>(nodeInfo, groupName, instanceName);
    }
    
    /**
     * Stop the network manager
     */
    public synchronized void stop() throws IOException {
        if (!running) {
            return;
        }
        running = false;
        super.stop();
        if (tcpSender != null) {
            tcpSender.stop();
        }
        if (udpSender != null) {
            udpSender.stop();
        }
        if (multicastSender != null) {
            multicastSender.stop();
        }
        peerIDMap.clear();
        endpoint.unexport();
        if (standaloneUnifiedTransportServer) {
            try {
            	uts.stop();
            } catch (Throwable throwable) {
            	throwable.printStackTrace();
            }
        }
        managedThreadPool.shutdown();
    }
    
    /**
     * Add a message listener
     * 
     * @param messageListener message listener
     */
    public void addMessageListener(MessageListener messageListener) {
        super.addMessageListener(messageListener);
        if (messageListener instanceof HealthMonitor) {
            healthMonitor = (HealthMonitor) messageListener;
        }
    }

    /**
     * Add a remote peer before dispatching the message
     * 
     * @param messageEvent message event
     * @param piggyback piggyback properties
     */
    protected void beforeDispatchingMessage(MessageEvent messageEvent, Map piggyback) {
        if (messageEvent == null)
            return;
        if(!isLeavingMessage(messageEvent.getMessage())) {
           addRemotePeer(messageEvent.getSourcePeerID());
        }
    }
    
    /**
     * after dispatching message
     * 
     * @param messageEvent message event
     * @param piggyback piggyback properties
     */
    protected void afterDispatchingMessage(MessageEvent messageEvent, Map piggyback) {
        // nothing to do
    }

    /**
     * Add a remote peer
     * 
     * @param peerID Remote Peer ID
     */
    public void addRemotePeer(PeerID peerID) {
        if (peerID == null) {
            return;
        }
        if (peerID.equals(localPeerID)) {
            return;
        }
        String instanceName = peerID.getInstanceName();
        if (instanceName == null) {
        	return;
        }
        if (peerID.getUniqueID() instanceof NodeInfo) {
            peerIDMap.put(instanceName, peerID);
        }
    }
    
    /**
     * Send a message to the remote peer identified by the given peerID
     * 
     * @param peerID destination peer ID
     * @param message message to send
     * @param reliably reliably flag. true if reliable, otherwise false.
     * @return true if the message was sent, otherwise false
     */
	public boolean send(PeerID peerID, Message message, boolean reliably) throws IOException {
        if (!running) {
        	throw new IOException("network manager is not running");
        }
        MessageSender sender = tcpSender;
        if (sender == null) {
        	throw new IOException("message sender is not initialized");
        }
        return sender.send(peerID, message, reliably);
    }

    /**
     * Send a multicast broadcast to the all peers
     * 
     * @param message message to broadcast
     * @param reliably reliably flag. true if reliable, otherwise false.
     * @return true if the message was sent, otherwise false
     */
    public boolean broadcast(Message message, boolean reliably) throws IOException {
        if (!running) {
        	throw new IOException("network manager is not running");
        }
    	MulticastMessageSender sender = multicastSender;
        if (sender == null) {
        	throw new IOException("multicast message sender is not initialized");
        }
        return sender.broadcast(message, reliably);
    }

    /**
     * Receive the given message since it was received from either unicast or multicast
     * 
     * @param message message to receive
     * @param piggyback the piggyback properties
     */
    public void receiveMessage(Message message, Map piggyback) {
    	if (!running) {
        	return;
        }
        PeerID sourcePeerID = null;
        PeerID targetPeerID = null;
        if (message == null) {
            return;
        }
        Object element = message.getMessageElement("sourcePeerId");
        if (element instanceof PeerID) {
            sourcePeerID = (PeerID) element;
        }
        element = message.getMessageElement("targetPeerId");
        if (element instanceof PeerID) {
            targetPeerID = (PeerID) element;
        }
        // ignore messages from other groups
        if (sourcePeerID != null && !localPeerID.getGroupName().equals(sourcePeerID.getGroupName())) {
        	return;
        }
        MessageEvent messageEvent = new MessageEvent(this, message, sourcePeerID, targetPeerID);
        
        // prepare messageEvent
        try {
            beforeDispatchingMessage(messageEvent, piggyback);
        } catch(Throwable ignore) { 
        }
        
        // find and notify the corresponding message listener
        MessageListener listener = (MessageListener) messageListeners.get(message.getType());
        if (listener != null) {
	        try {
	            listener.receiveMessageEvent(messageEvent);
	        } catch(Throwable t) {
	        	if (logger.isLoggable(JeusMessage_ShoalTransport._5_LEVEL)) {
                    logger.log(JeusMessage_ShoalTransport._5_LEVEL, JeusMessage_ShoalTransport._5, message);
	        	}
	        }
        }
        
        // post process message
        try {
            afterDispatchingMessage(messageEvent, piggyback);
        } catch(Throwable ignore) { 
        }
    }
    
    /**
     * Get the PeerID of a remote peer, identified by given instance name
     * 
     * @param instanceName instance name
     * @return the PeerID associated with the given instance name, or PeerID.NULL_PEER_ID if none.
     */
    public PeerID getPeerID(String instanceName) {
    	PeerID peerID = null;
    	if (instanceName != null) {
    		peerID = peerIDMap.get(instanceName);
    	}
    	if (peerID == null) {
    		peerID = PeerID.NULL_PEER_ID;
    	}
    	return peerID;
    }
    
    /**
     * Remove the PeerID registered under the instance name of the given PeerID
     * 
     * @param peerID PeerID of remote peer
     */
    public void removePeerID(PeerID peerID) {
        if (peerID == null) {
            return;
        }
        String instanceName = peerID.getInstanceName();
        if (instanceName == null) {
        	return;
        }
        peerIDMap.remove(instanceName);
    }
    
    /**
     * Check to see if the local peer is connected to the remote peer 
     * associated with the given peerID, by sending a ping message and
     * waiting for a reply.
     * 
     * @param peerID PeerID represents the remote peer
     * @return true if the remote peer is up, otherwise false
     */
    public boolean isConnected(PeerID peerID) {
    	if (peerID == null) {
    		return false;
    	}
    	// local peerId is always connected
    	if (peerID.equals(localPeerID)) {
    		return true;
    	}
    	boolean isConnected = false;
    	try {
            MsgSync replyListener = new MsgSync(connectionTimeout);
            // message type 5: ping
            ((ReplySender) tcpSender).sendWithReplyListener(peerID, new MessageImpl(5), replyListener);
    		Object reply = replyListener.waitReply();
			isConnected = (reply != null); 
    	} catch (WaitTimeoutException e) {
    		// dead node
    		if (logger.isLoggable(JeusMessage_ShoalTransport._7_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._7_LEVEL, JeusMessage_ShoalTransport._7, peerID);
            }
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_ShoalTransport._6_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._6_LEVEL, JeusMessage_ShoalTransport._6, peerID);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_ShoalTransport._6_LEVEL)) {
                logger.log(JeusMessage_ShoalTransport._6_LEVEL, JeusMessage_ShoalTransport._6, peerID, t);
            }
        }
    	return isConnected;
    }

    /**
     * Get the message sender used to send message to remote peer
     * 
     * @param transport transport type (0: tcp, 1: udp)
     * @return message sender
     */
    public MessageSender getMessageSender(int transport) {
    	if (!running) {
        	return null;
        }
        switch(transport) {
	        case 1: {
	            return udpSender;
	        }
	        case 0:
	        default: {
	            return tcpSender;
	        }
        }
    }
    
    /**
     * Get the multicast message sender
     * 
     * @return MulticastMessageSender
     */
    public MulticastMessageSender getMulticastMessageSender() {
        return (running ? multicastSender : null);
    }

    /**
     * Create a connection listener
     * 
     * @param socket socket
     * @param socketID socket identifier
     * @return connection listener
     */
	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		return new JeusGMSConnectionListener(this);
	}
	
	/**
     * Checks to see if the message is a leaving message.
     *
     * @param msg the message whose state needs to be examined.
     * @return true if the message is a leaving message, otherwise false.
     */
    boolean isLeavingMessage(Message msg) {
        // message type 2: health message
        if (msg.getType() == 2) {
            HealthMessage hmsg = (HealthMessage)msg.getMessageElement("HM");
            if (hmsg != null) {
                HealthMessage.Entry entry = (HealthMessage.Entry) hmsg.getEntries().get(0);
                if (entry.isState(5) 
                        || entry.isState(3)
                        || entry.isState(6)
                        || entry.isState(HealthMessage.STOPPING)) {
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when the peer identified by the given node info has failed;
     * removes it and assigns the failure to the failure verifier.
     *
     * @param nodeInfo node info of the peer that has failed.
     */
    void notifyPeerFailure(NodeInfo nodeInfo) {
        String failed = null;
        for (Map.Entry<String, PeerID<NodeInfo>> entry : peerIDMap.entrySet()) {
            NodeInfo info = entry.getValue().getUniqueID();
            if (info.equals(nodeInfo)) {
                failed = entry.getKey();
                break;
            }
        }
        
        if (failed != null) {
            peerIDMap.remove(failed);
            healthMonitor.getInDoubtPeerDetector().getFverifier().assignFailure(failed);
        }
    }
}
