// Stand-in for the host server's transports: a transport that is STARTED between start() and stop().
package jeus.transport;

import java.io.IOException;

public abstract class Transport {
    private volatile LifeCycleStates state = LifeCycleStates.CREATED;

    protected abstract void open() throws IOException;

    protected abstract void close();

    public synchronized void start() throws IOException {
        if (state != LifeCycleStates.STARTED) {
            open();
            state = LifeCycleStates.STARTED;
        }
    }

    public synchronized void stop() {
        if (state == LifeCycleStates.STARTED) {
            state = LifeCycleStates.STOPPED;
            close();
        }
    }

    public LifeCycleStates getState() {
        return state;
    }

    public boolean isRunning() {
        return state == LifeCycleStates.STARTED;
    }

    /** Starts a daemon thread. */
    public static void startDaemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }
}
