// Stand-in for the host server's thread pool factory.
package jeus.server.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.util.properties.JeusThreadPoolProperties;

public final class ManagedThreadPoolFactory {
    private ManagedThreadPoolFactory() {
    }

    /** A pool of up to max (at least one) daemon threads named name-N with an unbounded queue. */
    public static ExecutorService createManagedThreadPool(String name, int max) {
        AtomicInteger n = new AtomicInteger();
        return createManagedThreadPool(name, 0, max, JeusThreadPoolProperties.THREAD_KEEP_ALIVE_TIME,
                Integer.MAX_VALUE, r -> new Thread(r, name + "-" + n.incrementAndGet()));
    }

    /**
     * Threads are made while fewer than max run, then tasks queue up to queueSize; idle threads end
     * after keepAliveMillis, so min is not kept.
     */
    public static ManagedThreadPool createManagedThreadPool(String name, int min, int max, long keepAliveMillis,
            int queueSize, ThreadFactory threadFactory) {
        return new ManagedThreadPool(Math.max(max, 1), keepAliveMillis, queueSize, threadFactory);
    }
}
