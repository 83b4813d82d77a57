// Stand-in for the host platform's tag reference location (see README, stubs/).
package com.garvozo.ignition.common.tags.config.model;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where tags are referenced from: a resource and named details within it (e.g. "script").
 */
public class TagReferenceLocation {

    private final ResourceId resourceId;
    private final Map<String, String> details;

    protected TagReferenceLocation(Builder builder) {
        this.resourceId = builder.resourceId;
        this.details = Map.copyOf(builder.details);
    }

    public static Builder builder(ResourceId resourceId) {
        return new Builder(resourceId);
    }

    /**
     * Collects the resource and its details.
     */
    public static final class Builder {
        private final ResourceId resourceId;
        private final Map<String, String> details = new LinkedHashMap<>();

        private Builder(ResourceId resourceId) {
            this.resourceId = resourceId;
        }

        public Builder set(String key, String value) {
            details.put(key, value);
            return this;
        }
    }
}
