// Stand-in for the host server's managed thread pool: grows to its maximum of daemon threads before it queues.
package jeus.server.work;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool extends ThreadPoolExecutor {
    ManagedThreadPool(int max, long keepAliveMillis, int queueSize, ThreadFactory factory) {
        super(max, max, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(queueSize), r -> {
            Thread t = factory.newThread(r);
            t.setDaemon(true);
            return t;
        });
        allowCoreThreadTimeOut(true);
    }
}
