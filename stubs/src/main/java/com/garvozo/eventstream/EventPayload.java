// Stand-in for the Event Stream module's event (see README, stubs/).
package com.garvozo.eventstream;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One event: its data and its metadata, named values that may be text, lists of text or nested
 * metadata.
 */
public final class EventPayload {

    private final Object data;
    private final Map<String, Object> metadata;

    private EventPayload(Object data, Map<String, Object> metadata) {
        this.data = data;
        this.metadata = Collections.unmodifiableMap(metadata);
    }

    public static Builder builder(Object data) {
        return new Builder(data);
    }

    /**
     * The data as text: bytes are read as UTF-8.
     */
    public String getDataAsText() {
        return data instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : String.valueOf(data);
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * Builds an event.
     */
    public static final class Builder {
        private final Object data;
        private final MetadataBuilder metadata = new MetadataBuilder();

        private Builder(Object data) {
            this.data = data;
        }

        public Builder withMetadata(Consumer<MetadataBuilder> setup) {
            setup.accept(metadata);
            return this;
        }

        public EventPayload build() {
            return new EventPayload(data, metadata.values);
        }
    }

    /**
     * Collects named metadata values, in the order they are added.
     */
    public static final class MetadataBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public MetadataBuilder add(String key, String value) {
            values.put(key, value);
            return this;
        }

        public MetadataBuilder add(String key, String[] value) {
            values.put(key, List.of(value));
            return this;
        }

        /**
         * Nested metadata under the key.
         */
        public MetadataBuilder add(String key, Consumer<MetadataBuilder> nested) {
            MetadataBuilder builder = new MetadataBuilder();
            nested.accept(builder);
            values.put(key, Collections.unmodifiableMap(builder.values));
            return this;
        }
    }
}
