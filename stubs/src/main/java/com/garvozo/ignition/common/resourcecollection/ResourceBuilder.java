// Stand-in for the host platform's resource builder (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the data keys, the folder flag and the scope of a resource before build().
 */
public final class ResourceBuilder {

    private final String projectName;
    private ResourcePath resourcePath;
    private final Map<String, ImmutableBytes> data;
    private boolean folder;
    private int applicationScope;

    ResourceBuilder(String projectName, ResourcePath resourcePath, Map<String, ImmutableBytes> data, boolean folder,
                    int applicationScope) {
        this.projectName = projectName;
        this.resourcePath = resourcePath;
        this.data = new TreeMap<>(data);
        this.folder = folder;
        this.applicationScope = applicationScope;
    }

    public ResourceBuilder putData(String key, ImmutableBytes bytes) {
        data.put(key, bytes);
        return this;
    }

    public ResourceBuilder putData(String key, byte[] bytes) {
        return putData(key, ImmutableBytes.copyOf(bytes));
    }

    public ResourceBuilder putData(String key, String text) {
        return putData(key, text.getBytes(StandardCharsets.UTF_8));
    }

    public ResourceBuilder removeData(String key) {
        data.remove(key);
        return this;
    }

    public ResourceBuilder setApplicationScope(int scope) {
        this.applicationScope = scope;
        return this;
    }

    public ResourceBuilder setFolder(boolean folder) {
        this.folder = folder;
        return this;
    }

    public ResourceBuilder setResourcePath(ResourcePath resourcePath) {
        this.resourcePath = resourcePath;
        return this;
    }

    public Resource build() {
        return new Resource(projectName, resourcePath, folder ? Map.of() : data, folder, applicationScope);
    }
}
