// Stand-in for the host platform's typed property (see README, stubs/).
package com.garvozo.ignition.common.config;

/**
 * A named property whose values have one type.
 */
public interface Property<T> {

    String getName();

    Class<T> getType();
}
