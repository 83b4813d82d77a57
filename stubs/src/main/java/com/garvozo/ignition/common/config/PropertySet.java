// Stand-in for the host platform's property set (see README, stubs/).
package com.garvozo.ignition.common.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Property values, in the order they were set.
 */
public class PropertySet {

    private final Map<Property<?>, Object> values = new LinkedHashMap<>();

    public <T> void set(Property<T> property, T value) {
        values.put(property, value);
    }

    public Set<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T> T get(Property<T> property) {
        return property.getType().cast(values.get(property));
    }

    public <T> T getNonNull(Property<T> property, T defaultValue) {
        T value = get(property);
        return value == null ? defaultValue : value;
    }
}
