// Stand-in for the host platform's project resource (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

import com.google.common.collect.ImmutableSet;
import com.garvozo.ignition.common.ImmutableBytes;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * An unchangeable resource: its path, its data keys (one file each on disk) or, for a folder,
 * none. Changes go through copy(builder).
 */
public final class Resource {

    private final String projectName;
    private final ResourcePath resourcePath;
    private final Map<String, ImmutableBytes> data;
    private final boolean folder;
    private final int applicationScope;

    Resource(String projectName, ResourcePath resourcePath, Map<String, ImmutableBytes> data, boolean folder,
             int applicationScope) {
        this.projectName = projectName;
        this.resourcePath = resourcePath;
        this.data = new TreeMap<>(data);
        this.folder = folder;
        this.applicationScope = applicationScope;
    }

    public static ResourceBuilder builder(String projectName, ResourcePath path) {
        return new ResourceBuilder(projectName, path, Map.of(), false, 0);
    }

    public String getProjectName() {
        return projectName;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    public ResourceType getResourceType() {
        return resourcePath.getResourceType();
    }

    public ImmutableSet<String> getDataKeys() {
        return ImmutableSet.copyOf(data.keySet());
    }

    public Optional<ImmutableBytes> getData(String key) {
        return Optional.ofNullable(data.get(key));
    }

    public boolean isFolder() {
        return folder;
    }

    public int getApplicationScope() {
        return applicationScope;
    }

    public ResourceBuilder toBuilder() {
        return new ResourceBuilder(projectName, resourcePath, data, folder, applicationScope);
    }

    public Resource copy(Consumer<ResourceBuilder> changes) {
        ResourceBuilder builder = toBuilder();
        changes.accept(builder);
        return builder.build();
    }
}
