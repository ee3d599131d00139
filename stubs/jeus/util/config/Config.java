// Stand-in for the host server's configuration store: properties whose typed values are kept as strings.
package jeus.util.config;

import java.util.Properties;

public abstract class Config extends Properties {
    /** Whether a property of this name may be stored. */
    protected abstract boolean accept(String name);

    @Override
    public synchronized Object put(Object key, Object value) {
        if (key instanceof String && !accept((String) key))
            throw new IllegalArgumentException("property not accepted: " + key);
        return super.put(key, value);
    }

    public int getIntProperty(String name) {
        return getIntProperty(name, 0);
    }

    public int getIntProperty(String name, int defaultValue) {
        String v = getProperty(name);
        return v == null ? defaultValue : Integer.parseInt(v.trim());
    }

    public void setIntProperty(String name, int value) {
        setProperty(name, String.valueOf(value));
    }

    public long getLongProperty(String name, long defaultValue) {
        String v = getProperty(name);
        return v == null ? defaultValue : Long.parseLong(v.trim());
    }

    public void setLongProperty(String name, long value) {
        setProperty(name, String.valueOf(value));
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String v = getProperty(name);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, String.valueOf(value));
    }
}
