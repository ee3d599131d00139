package jeus.gms.listener;

/**
 * A message listener whose messages arrive one at a time, in the order they were received.
 */
public interface OrderedMessageListener extends MessageListener {
}
