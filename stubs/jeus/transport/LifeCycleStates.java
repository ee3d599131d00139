// Stand-in for the host server's transports: the states of a transport.
package jeus.transport;

public enum LifeCycleStates {
    CREATED, STARTED, STOPPED
}
