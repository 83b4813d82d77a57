// Stand-in for the host platform's resource id (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * A resource of one project, by type and slash path.
 */
public record ResourceId(String projectName, ResourcePath resourcePath) {

    public ResourceId(String projectName, ResourceType type, String path) {
        this(projectName, new ResourcePath(type, path));
    }

    public String getProjectName() {
        return projectName;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }
}
