// Stand-in for the host server's thread pool settings.
package jeus.util.properties;

public final class JeusThreadPoolProperties {
    /** Milliseconds an idle pool thread lives. */
    public static final long THREAD_KEEP_ALIVE_TIME = 60_000L;

    private JeusThreadPoolProperties() {
    }
}
