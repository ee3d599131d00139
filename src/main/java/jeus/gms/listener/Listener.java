package jeus.gms.listener;

/**
 * Base of every listener: the component name is the key under which its messages and failure
 * recoveries are routed.
 */
public interface Listener {
	String getComponentName();
}
