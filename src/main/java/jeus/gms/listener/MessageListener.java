package jeus.gms.listener;

/**
 * Receives the messages sent to its component.
 */
public interface MessageListener extends Listener {
	/**
	 * @param memberToken the sender's member token
	 * @param message the message bytes
	 */
	void receiveMessage(String memberToken, byte[] message);
}
