// Stand-in for the host platform's designer location (see README, stubs/).
package com.garvozo.ignition.designer.location;

import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A place inside a resource: its path and named entries such as "script".
 */
public final class Location {

    private final ResourcePath resourcePath;
    private final Map<String, String> values;

    public Location(ResourcePath resourcePath, Map<String, String> values) {
        this.resourcePath = resourcePath;
        this.values = Map.copyOf(values);
    }

    /**
     * Reads "&lt;moduleId&gt;/&lt;typeId&gt;/&lt;path&gt;?key=value&amp;key=value", as ResourcePath
     * prints itself followed by the entries.
     */
    public static Location parse(String text) {
        String[] pathAndQuery = text.trim().split("\\?", 2);
        String[] parts = pathAndQuery[0].split("/", 3);
        if (parts.length < 3 || parts[2].isBlank()) {
            throw new IllegalArgumentException("Expected <module>/<type>/<path>: " + text);
        }
        Map<String, String> values = new LinkedHashMap<>();
        if (pathAndQuery.length > 1) {
            for (String pair : pathAndQuery[1].split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return new Location(new ResourcePath(new ResourceType(parts[0], parts[1]), parts[2]), values);
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    public String get(String key) {
        return values.get(key);
    }
}
