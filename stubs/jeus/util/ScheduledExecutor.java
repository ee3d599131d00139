// Stand-in for the host server's utilities: one shared scheduler of daemon threads.
package jeus.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScheduledExecutor extends ScheduledThreadPoolExecutor {
    private static final ScheduledExecutor INSTANCE = new ScheduledExecutor();

    private ScheduledExecutor() {
        super(2, r -> {
            Thread t = new Thread(r, "ScheduledExecutor");
            t.setDaemon(true);
            return t;
        });
    }

    public static ScheduledExecutor getInstance() {
        return INSTANCE;
    }
}
