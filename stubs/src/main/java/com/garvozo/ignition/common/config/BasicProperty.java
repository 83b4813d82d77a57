// Stand-in for the host platform's typed property (see README, stubs/).
package com.garvozo.ignition.common.config;

/**
 * A property by name and type; two with the same name and type are equal.
 */
public record BasicProperty<T>(String name, Class<T> type) implements Property<T> {

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<T> getType() {
        return type;
    }
}
