// Stand-in for the host platform's running project (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * A project folder on disk, &lt;data&gt;/projects/&lt;name&gt;. Resources are read from disk on
 * each lookup, so they are always the saved ones.
 */
public class RuntimeResourceCollection {

    /**
     * One entry of the inheritance structure.
     */
    public record CollectionName(String name) {
    }

    private final String name;
    private final Path folder;

    public RuntimeResourceCollection(String name, Path folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public Path getFolder() {
        return folder;
    }

    /**
     * Throws when the project folder is gone or can't be read.
     */
    public RuntimeResourceCollection validateOrThrow() throws ResourceCollectionNotFoundException {
        if (!Files.isDirectory(folder) || !Files.isReadable(folder)) {
            throw new ResourceCollectionNotFoundException(name);
        }
        return this;
    }

    /**
     * This stand-in has no project inheritance: the structure is the project itself.
     */
    public List<CollectionName> getInheritanceStructure() {
        return List.of(new CollectionName(name));
    }

    public Optional<Resource> getResource(ResourceId id) {
        return ProjectFiles.read(folder, name, id.getResourcePath());
    }

    public List<Resource> getResourcesOfType(ResourceType type) {
        return ProjectFiles.readAll(folder, name, type);
    }
}
