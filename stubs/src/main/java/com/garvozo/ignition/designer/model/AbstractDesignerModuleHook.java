// Stand-in for the host platform's designer module hook (see README, stubs/).
package com.garvozo.ignition.designer.model;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.location.LocationRenderingInfo;

import javax.swing.Icon;

/**
 * A designer module: started with the context, told when a save starts, and asked how its
 * resources are named and drawn. Every method has a do-nothing default.
 */
public abstract class AbstractDesignerModuleHook {

    public void startup(DesignerContext context, LicenseState activationState) throws Exception {
    }

    public void shutdown() {
    }

    public void notifyProjectSaveStart(SaveContext save) {
    }

    /**
     * The bundle key naming the kind of resource at the path, or null.
     */
    public String getResourceCategoryKey(ResourcePath resourcePath) {
        return null;
    }

    public Icon getModuleIcon() {
        return null;
    }

    /**
     * The name the nav tree shows for the path, or null for its plain name.
     */
    public String getResourceDisplayName(ResourcePath resourcePath) {
        return null;
    }

    public Icon getResourceIcon(ResourcePath resourcePath) {
        return null;
    }

    public void updateLocationRenderer(LocationRenderingInfo builder, Location location) {
    }
}
