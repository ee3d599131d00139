// Stand-in for the host server's logger: a java.util.logging Logger that logs message catalog entries.
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;

public class JeusLogger extends Logger {
    private JeusLogger(String name) {
        super(name, null);
    }

    /** The logger registered with the LogManager under the class name. */
    public static synchronized JeusLogger getLogger(Class<?> c) {
        LogManager manager = LogManager.getLogManager();
        Logger existing = manager.getLogger(c.getName());
        if (existing instanceof JeusLogger)
            return (JeusLogger) existing;
        JeusLogger logger = new JeusLogger(c.getName());
        manager.addLogger(logger);
        return logger;
    }

    public void log(Level level, int id, Object... args) {
        log(level, id, args, null);
    }

    public void log(Level level, int id, Object arg, Throwable thrown) {
        log(level, id, new Object[] { arg }, thrown);
    }

    public void log(Level level, int id, Object[] args, Throwable thrown) {
        if (!isLoggable(level))
            return;
        StackWalker.StackFrame caller = StackWalker.getInstance()
                .walk(s -> s.filter(f -> !f.getClassName().equals(JeusLogger.class.getName())).findFirst()).get();
        logp(level, caller.getClassName(), caller.getMethodName(), ErrorMsgManager.format(id, args), thrown);
    }
}
