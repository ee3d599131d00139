// Stand-in for the host server's utilities: numbers the _N entries of message catalogs and formats their texts.
package jeus.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public final class ErrorMsgManager {
    private record Entry(String module, String number, Level level, String text) {
    }

    private static final Map<Integer, Entry> entries = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private ErrorMsgManager() {
    }

    /** Gives each static int _N that has _N_MSG and _N_LEVEL beside it an id unique across catalogs. */
    public static void init(Class<?> catalog) {
        String module;
        try {
            module = (String) catalog.getField("moduleName").get(null);
        } catch (ReflectiveOperationException e) {
            module = catalog.getSimpleName();
        }
        for (Field f : catalog.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (f.getType() != int.class || !Modifier.isStatic(mod) || Modifier.isFinal(mod) || !f.getName().matches("_\\d+"))
                continue;
            try {
                Level level = (Level) catalog.getDeclaredField(f.getName() + "_LEVEL").get(null);
                String text = (String) catalog.getDeclaredField(f.getName() + "_MSG").get(null);
                int id = nextId.getAndIncrement();
                f.setAccessible(true);
                f.setInt(null, id);
                entries.put(id, new Entry(module, f.getName().substring(1), level, text));
            } catch (ReflectiveOperationException notAnEntry) {
            }
        }
    }

    /** "[MODULE-N] text" with the arguments put in; quotes in the text stay as they are. */
    public static String format(int id, Object... args) {
        Entry e = entries.get(id);
        if (e == null)
            return "[" + id + "]";
        return "[" + e.module + "-" + e.number + "] " + MessageFormat.format(e.text.replace("'", "''"), args);
    }
}
