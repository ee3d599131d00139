// Stand-in for the host server's life cycle base: start() and stop() run the subclass's doStart and doStop.
package jeus.server.lifecycle;

public abstract class LifeCycleSupport {
    private volatile boolean started;

    protected abstract void doStart(Object[] params) throws Throwable;

    protected abstract void doStop(Object[] params) throws Throwable;

    /** Runs doStart unless started; isStarted() is already true while it runs, false again if it fails. */
    public synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        try {
            doStart(null);
        } catch (Throwable t) {
            started = false;
            throw wrap(t);
        }
    }

    /** Runs doStop after a start; isStarted() is already false while it runs. */
    public synchronized void stop() throws Exception {
        if (!started)
            return;
        started = false;
        try {
            doStop(null);
        } catch (Throwable t) {
            throw wrap(t);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private static Exception wrap(Throwable t) {
        if (t instanceof Error)
            throw (Error) t;
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
