/*
 * Holds the settings for a group membership node as named properties, with a typed getter and
 * setter pair per setting that reads or writes one key through the inherited Config property
 * methods. Most getters pass a default from the constants below, so an unset key yields that
 * value. Group name, member token, bind interface address, virtual multicast list and TCP port are
 * read without a default. Group name and member token use keys built from PREFIX, while the rest
 * use the toString of constants from the Shoal configuration enums, so those keys carry no prefix.
 * Construction also stores a fixed provider property.
 */
package jeus.gms;

import com.sun.enterprise.ee.cms.impl.base.CustomTagNames;
import com.sun.enterprise.mgmt.ConfigConstants;

import jeus.gms.shoal.transport.JeusConfigConstants;
import jeus.util.config.Config;

public class GMSConfig extends Config {
	/**
	 * Joined in front of the two local key names, so the group name is stored under
	 * jeus.gms.config.group-name.
	 */
	private static final String PREFIX = "jeus.gms.config.";

	// default values
	private static final String DEFAULT_MULTICAST_ADDRESS = "230.30.1.1";
	private static final int DEFAULT_MULTICAST_PORT = 3030;
	private static final int DEFAULT_MULTICAST_PACKET_SIZE = 65536;
	/**
	 * 3 * 1000 evaluates to 3000, an int that is widened to long when getFailureDetectionTimeout
	 * passes it to getLongProperty.
	 */
	private static final int DEFAULT_FAILURE_DETECTION_TIMEOUT = 3 * 1000;
	private static final int DEFAULT_FAILURE_DETECTION_RETRIES = 2;
	/**
	 * Written as a long product, 15 * 1000L = 15000, matching the long type of its getter.
	 */
	private static final long DEFAULT_FAILURE_VERIFICATION_TIMEOUT = 15 * 1000L;
	private static final long DEFAULT_DISCOVERY_TIMEOUT = 5 * 1000L;
	/**
	 * 60 * 1000 = 60000, which getReadTimeout returns when the key is unset.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 60 * 1000;
	/**
	 * With min 0 and max 20 the defaults keep min below max, but setPoolMinSize and setPoolMaxSize
	 * store any int without checking that ordering.
	 */
	private static final int DEFAULT_POOL_MIN_SIZE = 0;
	private static final int DEFAULT_POOL_MAX_SIZE = 20;
	private static final int DEFAULT_POOL_QUEUE_SIZE = 4096;
	private static final int DEFAULT_NODE_PRIORITY = 0;
	/**
	 * Passed to getBooleanProperty, so loopback counts as allowed until setLoopbackAllowed(false)
	 * stores otherwise.
	 */
	private static final boolean DEFAULT_LOOPBACK_ALLOWED = true;

	private static final String GROUP_NAME = PREFIX + "group-name";
	private static final String MEMBER_TOKEN = PREFIX + "member-token";

	public GMSConfig() {
		super();

		// Stored under a plain key with no PREFIX, so every new instance names the Jeus provider
		// before any setter runs; a later setProperty with the same key would replace it.
		setProperty("SHOAL_GROUP_COMMUNICATION_PROVIDER", "Jeus");
	}

	/**
	 * Answers true for every property name, whatever its text.
	 */
	protected boolean accept(String name) {
		return true;
	}

	public String getGroupName() {
		// No default is passed, so when setGroupName was never called the result is whatever
		// Config gives for a missing key.
		return getProperty(GROUP_NAME);
	}

	public void setGroupName(final String groupName) {
		setProperty(GROUP_NAME, groupName);
	}

	public String getMemberToken() {
		return getProperty(MEMBER_TOKEN);
	}

	public void setMemberToken(final String memberToken) {
		setProperty(MEMBER_TOKEN, memberToken);
	}

	public String getMulticastAddress() {
		return getProperty(ConfigConstants.MULTICASTADDRESS.toString(), DEFAULT_MULTICAST_ADDRESS);
	}

	public void setMulticastAddress(final String address) {
		setProperty(ConfigConstants.MULTICASTADDRESS.toString(), address);
	}

	public int getMulticastPort() {
		return getIntProperty(ConfigConstants.MULTICASTPORT.toString(), DEFAULT_MULTICAST_PORT);
	}

	public void setMulticastPort(final int port) {
		setIntProperty(ConfigConstants.MULTICASTPORT.toString(), port);
	}

	public int getMulticastPacketSize() {
		return getIntProperty(ConfigConstants.MULTICAST_PACKET_SIZE.toString(), DEFAULT_MULTICAST_PACKET_SIZE);
	}

	public void setMulticastPacketSize(final int size) {
		setIntProperty(ConfigConstants.MULTICAST_PACKET_SIZE.toString(), size);
	}

	public long getFailureDetectionTimeout() {
		// Stored and read as a long, even though its default constant is an int.
		return getLongProperty(ConfigConstants.FAILURE_DETECTION_TIMEOUT.toString(), DEFAULT_FAILURE_DETECTION_TIMEOUT);
	}

	public void setFailureDetectionTimeout(long timeout) {
		setLongProperty(ConfigConstants.FAILURE_DETECTION_TIMEOUT.toString(), timeout);
	}

	public int getFailureDetectionRetries() {
		return getIntProperty(ConfigConstants.FAILURE_DETECTION_RETRIES.toString(), DEFAULT_FAILURE_DETECTION_RETRIES);
	}

	public void setFailureDetectionRetries(int retries) {
		setIntProperty(ConfigConstants.FAILURE_DETECTION_RETRIES.toString(), retries);
	}

	public long getFailureVerificationTimeout() {
		return getLongProperty(ConfigConstants.FAILURE_VERIFICATION_TIMEOUT.toString(), DEFAULT_FAILURE_VERIFICATION_TIMEOUT);
	}

	public void setFailureVerificationTimeout(long timeout) {
		setLongProperty(ConfigConstants.FAILURE_VERIFICATION_TIMEOUT.toString(), timeout);
	}

	public long getDiscoveryTimeout() {
		return getLongProperty(ConfigConstants.DISCOVERY_TIMEOUT.toString(), DEFAULT_DISCOVERY_TIMEOUT);
	}

	public void setDiscoveryTimeout(final long timeout) {
		setLongProperty(ConfigConstants.DISCOVERY_TIMEOUT.toString(), timeout);
	}

	public boolean isLoopbackAllowed() {
		return getBooleanProperty(ConfigConstants.LOOPBACK.toString(), DEFAULT_LOOPBACK_ALLOWED);
	}

	public void setLoopbackAllowed(final boolean allowed) {
		setBooleanProperty(ConfigConstants.LOOPBACK.toString(), allowed);
	}

	public String getBindInterfaceAddress() {
		return getProperty(ConfigConstants.BIND_INTERFACE_ADDRESS.toString());
	}

	public void setBindInterfaceAddress(final String address) {
		setProperty(ConfigConstants.BIND_INTERFACE_ADDRESS.toString(), address);
	}

	public String getVirtualMulticastList() {
		return getProperty(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString());
	}

	public void setVirtualMulticastList(final String list) {
		setProperty(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString(), list);
	}

	public int getTCPPort() {
		// Read with no default, unlike the other int settings in this class.
		return getIntProperty(JeusConfigConstants.TCPPORT.toString());
	}

	public void setTCPPort(final int port) {
		setIntProperty(JeusConfigConstants.TCPPORT.toString(), port);
	}

	public int getReadTimeout() {
		return getIntProperty(JeusConfigConstants.READ_TIMEOUT.toString(), DEFAULT_READ_TIMEOUT);
	}

	public void setReadTimeout(final int timeout) {
		setIntProperty(JeusConfigConstants.READ_TIMEOUT.toString(), timeout);
	}

	public int getPoolMinSize() {
		return getIntProperty(JeusConfigConstants.POOL_MIN_SIZE.toString(), DEFAULT_POOL_MIN_SIZE);
	}

	public void setPoolMinSize(final int size) {
		setIntProperty(JeusConfigConstants.POOL_MIN_SIZE.toString(), size);
	}

	public int getPoolMaxSize() {
		return getIntProperty(JeusConfigConstants.POOL_MAX_SIZE.toString(), DEFAULT_POOL_MAX_SIZE);
	}

	public void setPoolMaxSize(final int size) {
		setIntProperty(JeusConfigConstants.POOL_MAX_SIZE.toString(), size);
	}

	public int getPoolQueueSize() {
		return getIntProperty(JeusConfigConstants.POOL_QUEUE_SIZE.toString(), DEFAULT_POOL_QUEUE_SIZE);
	}

	public void setPoolQueueSize(final int size) {
		setIntProperty(JeusConfigConstants.POOL_QUEUE_SIZE.toString(), size);
	}

	public int getNodePriority() {
		// The key comes from CustomTagNames rather than ConfigConstants or JeusConfigConstants.
		return getIntProperty(CustomTagNames.NODE_PRIORITY.toString(), DEFAULT_NODE_PRIORITY);
	}

	public void setNodePriority(final int priority) {
		setIntProperty(CustomTagNames.NODE_PRIORITY.toString(), priority);
	}
}
