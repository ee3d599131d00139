/*
 * Names the transport settings: port, bind interface, timeouts, virtual multicast and thread pool
 * sizes.
 */
package jeus.gms.shoal.transport;

public enum JeusConfigConstants {
	TCPPORT, BIND_INTERFACE_NAME,
	CONNECTION_TIMEOUT, READ_TIMEOUT,
	VIRTUAL_MULTICAST_LIST, MULTICAST_TIME_TO_LIVE,
	POOL_MIN_SIZE, POOL_MAX_SIZE, POOL_QUEUE_SIZE;
}
