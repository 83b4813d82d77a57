// Stand-in for the host platform's resource path (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.StringPath;

/**
 * A resource named by its type and slash path; the empty path is the resource-type folder.
 */
public record ResourcePath(ResourceType resourceType, String folderPath) {

    public ResourcePath {
        folderPath = StringPath.parse(folderPath).toString();
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public StringPath getPath() {
        return StringPath.parse(folderPath);
    }

    public String getName() {
        return folderPath.substring(folderPath.lastIndexOf('/') + 1);
    }

    public boolean isResourceTypeFolder() {
        return folderPath.isEmpty();
    }

    public ResourcePath getParent() {
        int slash = folderPath.lastIndexOf('/');
        return new ResourcePath(resourceType, slash < 0 ? "" : folderPath.substring(0, slash));
    }

    public ResourcePath getChild(String name) {
        return new ResourcePath(resourceType, folderPath.isEmpty() ? name : folderPath + "/" + name);
    }

    @Override
    public String toString() {
        return resourceType.moduleId() + "/" + resourceType.typeId() + "/" + folderPath;
    }
}
