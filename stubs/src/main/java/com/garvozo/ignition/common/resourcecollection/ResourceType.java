// Stand-in for the host platform's resource type (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * A kind of project resource: the folder &lt;moduleId&gt;/&lt;typeId&gt; of a project.
 */
public record ResourceType(String moduleId, String typeId) {

    /**
     * The resource-type folder itself, the parent of every top-level resource.
     */
    public ResourcePath rootPath() {
        return new ResourcePath(this, "");
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getTypeId() {
        return typeId;
    }
}
