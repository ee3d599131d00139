// Stand-in for the group-communication engine: typed reads of configuration properties.
package com.sun.enterprise.ee.cms.impl.base;

import java.util.Map;

public class Utility {
    public static String getStringProperty(String name, String defaultValue, Map<?, ?> properties) {
        Object value = properties == null ? null : properties.get(name);
        return value == null ? defaultValue : value.toString().trim();
    }

    public static int getIntProperty(String name, int defaultValue, Map<?, ?> properties) {
        try {
            return Integer.parseInt(getStringProperty(name, String.valueOf(defaultValue), properties));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
