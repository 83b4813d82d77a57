// Stand-in for the host platform's legacy resource decoding (see README, stubs/).
package com.garvozo.ignition.common.util;

import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;

import java.util.Optional;

/**
 * Reads the legacy "data.bin" of a resource.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * Null when the resource has no data.bin; otherwise the decoded object, which must be of the
     * asked type.
     */
    public static <T> T decodeOrNull(Resource resource, XMLDeserializer deserializer, Class<T> type) throws Exception {
        Optional<ImmutableBytes> data = resource.getData("data.bin");
        if (data.isEmpty()) {
            return null;
        }
        return type.cast(deserializer.deserialize(data.get().getBytesAsStream()));
    }
}
