package com.garvozo.webdev.common.resources;

import com.garvozo.ignition.common.Base64;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.gson.JsonObject;

/**
 * Conversions of the legacy data.bin encoding.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * A legacy property set as a config object: each property under its own name, and a dotted
     * name such as "doGet.enabled" as "enabled" inside the "doGet" object. Bytes become base64
     * text, as FileResourceEditor keeps a file's "bytes" until it saves them as file.bin.
     */
    public static JsonObject configFromPropertySet(PropertySet ps) {
        JsonObject config = new JsonObject();
        for (Property<?> property : ps.getProperties()) {
            Object value = ps.get(property);
            if (value == null) {
                continue;
            }
            JsonObject target = config;
            String name = property.getName();
            int dot = name.indexOf('.');
            if (dot > 0) {
                String parent = name.substring(0, dot);
                if (!config.has(parent) || !config.get(parent).isJsonObject()) {
                    config.add(parent, new JsonObject());
                }
                target = config.getAsJsonObject(parent);
                name = name.substring(dot + 1);
            }
            if (value instanceof byte[] bytes) {
                target.addProperty(name, Base64.encodeBytes(bytes));
            } else if (value instanceof Boolean b) {
                target.addProperty(name, b);
            } else if (value instanceof Number n) {
                target.addProperty(name, n);
            } else {
                target.addProperty(name, value.toString());
            }
        }
        return config;
    }
}
