package jeus.gms;

import java.io.Serializable;
import java.util.Map;

/**
 * Interface to represent DSC(Distributed State Cache).
 */
public interface DistributedStateCache {
	/**
	 * Add an entry to the DSC.
	 *
	 * @param memberToken {@link String} the key part of the composite key.
	 * @param componentName {@link String} the key part of the composite key.
	 * @param key actual key for the data maintained in the DSC. This is local to the 'component'.
	 * @param value for the key.
	 */
	void addToCache(final String memberToken, final String componentName, final Serializable key, final Serializable value) throws JEUSGMSException;

	/**
	 * Get an entry from the DSC.
	 *
	 * @param memberToken {@link String} the key part of the composite key.
	 * @param componentName {@link String} the key part of the composite key.
	 * @param key actual key for the data maintained in the DSC. This is local to the 'component'.
	 * @return the value mapped to key.
	 */
	Serializable getFromCache(final String memberToken, final String componentName, final Serializable key) throws JEUSGMSException;

	/**
	 * Get all entries from a component in the DSC.
	 *
	 * @param memberToken {@link String} the key part of the composite key.
	 * @param componentName {@link String} the key part of the composite key.
	 * @return {@link Map} of key-value pairs as mapped by the component.
	 */
	Map<Serializable, Serializable> getAllFromCache(final String memberToken, final String componentName) throws JEUSGMSException;

	/**
	 * Remove a value mapped to a key for a given component.
	 *
	 * @param memberToken {@link String} the key part of the composite key.
	 * @param componentName {@link String} the key part of the composite key.
	 * @param key actual key for the data maintained in the DSC. This is local to the 'component'.
	 */
	void removeFromCache(final String memberToken, final String componentName, final Serializable key) throws JEUSGMSException;

	/**
	 * raise a fence from updating content to DSC
	 * @param group group name
	 * @param fenceKey unique id to identify a DSC
	 * @throws JEUSGMSException if any error occurs
	 */
	void raiseFence(String group, String fenceKey) throws JEUSGMSException;

	/**
	 * lower a fence from updating content to DSC
	 * @param group group name
	 * @param fenceKey unique id to identify a DSC
	 * @throws JEUSGMSException if any error occurs
	 */
	void lowerFence(String group, String fenceKey) throws JEUSGMSException;

	/**
	 * determine if a fence has been raised for a given key
	 * @param group group name
	 * @param fenceKey unique id to identify a DSC
	 * @return true if a fence has been raised; or false otherwise
	 */
	boolean isFenced(String group, String fenceKey);
}
