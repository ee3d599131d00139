package jeus.gms;

import java.util.Set;

/**
 * Interface for sending messages among a group.
 * Contains several kinds of sendMessage operations.
 * All these methods will release read lock of group when IO (socket communication) started.
 */
public interface MessageSender {
	/**
	 * Send a message using non-blocking calls.
	 * Send an unsequenced message to all other group members.
	 * The message payload may be fragmented by the provider to fit transmission constraints.
	 * If a given provider does not support default message sending to the entire group, it must
	 * explicitly throw a JEUSGMSException indicating that default message sending is unsupported.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final byte[] message) throws JEUSGMSException;

	/**
	 * Send a message using non-blocking calls.
	 * Messages are sent to specified destinations.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 *
	 * @param target a {@link String} containing the destination member token
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final String target, final byte[] message) throws JEUSGMSException;

	/**
	 * Send a message using non-blocking calls.
	 * Messages are sent to specified destinations.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 *
	 * @param targets a {@link Set} containing the destination tokens as {@link String}.
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final Set<String> targets, final byte[] message) throws JEUSGMSException;

	/**
	 * Send a message using blocking calls.
	 * If a given provider does not support default message sending to the entire group, it must
	 * explicitly throw a JEUSGMSException indicating that default message sending is unsupported.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @param safe true if it communicates safely (adds an {@link jeus.gms.listener.Listener} that waits to reply back).
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final byte[] message, final boolean safe)	throws JEUSGMSException;

	/**
	 * Send a message using blocking calls.
	 * Messages are sent to specified destinations.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 * @param target a {@link String} containing the destination member token
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @param safe true if it communicates safely (adds an {@link jeus.gms.listener.Listener} that waits to reply back).
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final String target, final byte[] message,
	                 final boolean safe)	throws JEUSGMSException;

	/**
	 * Send a message using blocking calls.
	 * Messages are sent to specified destinations.
	 *
	 * @param component the component which sends message. Receiving component could be identified
	 * as a logical destination for the message payload.
	 * This field may be NULL or EMPTY and must then be specified in the message.
	 * @param targets a {@link Set} containing the destination tokens as {@link String}.
	 * @param message byte array representing the message. The underlying GMS implementation may choose
	 *             to fragment this payload if it is larger than 1M.
	 * @param safe true if it communicates safely (adds an {@link jeus.gms.listener.Listener} that waits to reply back).
	 * @throws JEUSGMSException if any error occurs while sending the message
	 */
	void sendMessage(final String component, final Set<String> targets, final byte[] message,
	                 final boolean safe)	throws JEUSGMSException;
}
