// Stand-in for the host platform's resource editor (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.DesignerProject;

import javax.swing.JPanel;

/**
 * An editor tab for one resource. load() runs deserialize(resource) then init(object); commit()
 * runs serializeResource(builder, getObjectForSave()) on a copy of the resource, which the project
 * keeps until saved.
 *
 * @param <T> the object the editor works on
 */
public abstract class ResourceEditor<T> extends JPanel {

    protected final TabbedResourceWorkspace workspace;
    protected final DesignerContext context;
    protected final ResourcePath resourcePath;
    /**
     * The resource as last loaded or committed by this editor.
     */
    private Resource resource;

    protected ResourceEditor(TabbedResourceWorkspace workspace, ResourcePath resourcePath) {
        this.workspace = workspace;
        this.context = workspace.getContext();
        this.resourcePath = resourcePath;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    protected abstract T deserialize(Resource resource) throws Exception;

    protected abstract void init(T object);

    protected abstract T getObjectForSave() throws Exception;

    protected abstract void serializeResource(ResourceBuilder builder, T object);

    /**
     * Reads the project's resource into the editor.
     */
    public void load() throws Exception {
        Resource current = context.getProject().getResource(resourcePath)
            .orElseThrow(() -> new IllegalStateException("No resource " + resourcePath));
        init(deserialize(current));
        resource = current;
        revalidate();
        repaint();
    }

    /**
     * Writes the editor's object into the project when it changes the resource's data.
     */
    public void commit() throws Exception {
        DesignerProject project = context.getProject();
        Resource current = project.getResource(resourcePath).orElse(null);
        if (current == null) {
            return;
        }
        T object = getObjectForSave();
        Resource copy = current.copy(builder -> serializeResource(builder, object));
        resource = copy;
        if (!DesignerProject.sameData(copy, current)) {
            project.createOrModify(copy);
        }
    }

    /**
     * True when the resource is the one this editor last loaded or committed.
     */
    public boolean isCurrent(Resource other) {
        return DesignerProject.sameData(resource, other);
    }

    /**
     * Called once the tab is closed.
     */
    public void dispose() {
    }
}
