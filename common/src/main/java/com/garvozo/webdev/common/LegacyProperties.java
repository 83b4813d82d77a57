package com.garvozo.webdev.common;

import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.Property;

/**
 * Properties of the legacy data.bin encoding that the module reads by name.
 */
public final class LegacyProperties {

    /**
     * The file of a legacy file resource.
     */
    public static final Property<byte[]> Bytes = new BasicProperty<>("bytes", byte[].class);

    private LegacyProperties() {
    }
}
