package jeus.gms;

import jeus.gms.listener.Listener;

/**
 * Pass the same listener object to deregisterListener that was given to registerListener.
 */
public interface ListenerRegistry {

	/**
	 * Registers a listener.
	 * @param listener a listener
	 */
	void registerListener (final Listener listener);

	/**
	 * Unregisters a listener.
	 *
	 * @param listener a listener
	 */
	void deregisterListener (final Listener listener);

}
