// Stand-in for the host platform's new-resource action (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerProject;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.AbstractAction;

/**
 * Makes a resource in a folder: configureResource (by default the given consumer) fills a builder;
 * when it sets canceled nothing is made; otherwise the resource, named newResourceName() with a
 * number added when taken, joins the project and its editor opens.
 */
public class NewResourceAction extends AbstractAction {

    protected final TabbedResourceWorkspace workspace;
    protected final ResourceFolderNode folder;
    private final Consumer<ResourceBuilder> configurer;
    protected boolean canceled;

    public NewResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
        this(workspace, folder, null);
    }

    public NewResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder,
                             Consumer<ResourceBuilder> configurer) {
        this.workspace = workspace;
        this.folder = folder;
        this.configurer = configurer;
    }

    protected void configureResource(ResourceBuilder builder) {
        if (configurer != null) {
            configurer.accept(builder);
        }
    }

    protected String newResourceName() {
        return "resource";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        createResource();
    }

    /**
     * Makes and opens the resource; empty when canceled.
     */
    public Optional<ResourcePath> createResource() {
        DesignerProject project = workspace.getContext().getProject();
        ResourcePath parent = folder.getResourcePath();
        ResourceBuilder builder = Resource.builder(project.getName(), parent.getChild(newResourceName()));
        canceled = false;
        configureResource(builder);
        if (canceled) {
            return Optional.empty();
        }
        ResourcePath path = project.uniquePath(parent, newResourceName());
        project.createOrModify(builder.setResourcePath(path).build());
        workspace.open(path);
        return Optional.of(path);
    }
}
