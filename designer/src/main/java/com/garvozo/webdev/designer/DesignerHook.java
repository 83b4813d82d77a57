/*
 * Plugs the web resource module into the Designer. startup loads its text bundle and creates one
 * resource workspace, which it registers along with a search provider over it; when the event
 * stream module is loaded, it also registers an HTTP event stream source. The save, icon, location
 * and locate callbacks all use the workspace field that startup sets, so they expect startup to
 * have run first.
 */
package com.garvozo.webdev.designer;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.location.LocationRenderingInfo;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.SaveContext;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.designer.search.WebDevSearchProvider;
import com.garvozo.webdev.designer.workspace.WebResourceWorkspace;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Icon;

public class DesignerHook extends AbstractDesignerModuleHook implements Locatable {

    /**
     * Null until startup assigns it, and every callback below dereferences it without a check.
     */
    private WebResourceWorkspace workspace;

    @Override
    public void startup(DesignerContext context, LicenseState activationState) {
        BundleUtil.get().addBundle(
            WebDevModule.PREFIX,
            DesignerHook.class,
            "webdev"
        );

        // The same instance is registered as a workspace and then handed to the search provider,
        // so search and editing share one workspace.
        workspace = new WebResourceWorkspace(context);
        context.registerResourceWorkspace(workspace);

        context.registerSearchProvider(new WebDevSearchProvider(context, workspace));

        // register Event Stream source if the module is present
        if (context.getModule(WebDevModule.EVENT_STREAM_MODULE_ID) != null) {
            EventStreamInstaller.registerSource(context);
        }
    }

    @Override
    public void notifyProjectSaveStart(SaveContext save) {
        // Runs when each project save starts, so the workspace commits its edits before the save
        // goes on.
        workspace.commitAll();
    }

    @Override
    public String getResourceCategoryKey(ResourcePath resourcePath) {
        return "webdev.qualifiedNouns";
    }

    @Override
    public Icon getModuleIcon() {
        return workspace.getDescriptor().getNavRootIcon();
    }

    @Override
    public String getResourceDisplayName(ResourcePath resourcePath) {
        // Only the resource-type folder gets a name, the localized module name; every other path
        // gets null.
        return resourcePath.isResourceTypeFolder() ? BundleUtil.i18n("webdev.module.name") : null;
    }

    @Nullable
    @Override
    public Icon getResourceIcon(ResourcePath resourcePath) {
        // The type folder uses the nav-root icon, the same one getModuleIcon returns, and each
        // resource under it uses the small icon.
        if (resourcePath.isResourceTypeFolder()) {
            return workspace.getDescriptor().getNavRootIcon();
        } else {
            return workspace.getDescriptor().getSmallIcon();
        }
    }

    @Override
    public void updateLocationRenderer(
        @Nonnull LocationRenderingInfo builder,
        @Nonnull Location location
    ) {
        // The location's "script" entry becomes its single path element.
        builder
            .addPathElement(location.get("script"))
            .setIcon(workspace.getDescriptor().getSmallIcon());
    }

    @Override
    public void locate(Location location) {
        workspace.locate(location);
    }

}
