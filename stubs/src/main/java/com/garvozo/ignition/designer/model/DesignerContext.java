// Stand-in for the host platform's designer context (see README, stubs/).
package com.garvozo.ignition.designer.model;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.designer.findreplace.SearchProvider;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * What the designer gives its modules: the data folder, the open project, the loaded modules by id,
 * and the registries of resource workspaces and search providers.
 */
public class DesignerContext {

    private final Path dataFolder;
    private final DesignerProject project;
    private final Map<String, AbstractDesignerModuleHook> modules = new LinkedHashMap<>();
    private final List<TabbedResourceWorkspace> workspaces = new ArrayList<>();
    private final List<SearchProvider> searchProviders = new ArrayList<>();
    private Component frame;

    public DesignerContext(Path dataFolder, String projectName) {
        this.dataFolder = dataFolder;
        this.project = new DesignerProject(projectName, dataFolder.resolve("projects").resolve(projectName));
    }

    public Path getDataFolder() {
        return dataFolder;
    }

    public DesignerProject getProject() {
        return project;
    }

    public void addModule(String moduleId, AbstractDesignerModuleHook hook) {
        modules.put(moduleId, hook);
    }

    /**
     * The hook of a loaded module, or null when that module isn't loaded.
     */
    public AbstractDesignerModuleHook getModule(String moduleId) {
        return modules.get(moduleId);
    }

    public Map<String, AbstractDesignerModuleHook> getModules() {
        return modules;
    }

    /**
     * Adds the workspace and builds its home tab.
     */
    public void registerResourceWorkspace(TabbedResourceWorkspace workspace) {
        workspaces.add(workspace);
        workspace.initialize();
    }

    public List<TabbedResourceWorkspace> getResourceWorkspaces() {
        return workspaces;
    }

    public void registerSearchProvider(SearchProvider provider) {
        searchProviders.add(provider);
    }

    public List<SearchProvider> getSearchProviders() {
        return searchProviders;
    }

    public XMLDeserializer createDeserializer() {
        return new XMLDeserializer();
    }

    public Component getFrame() {
        return frame;
    }

    public void setFrame(Component frame) {
        this.frame = frame;
    }

    /**
     * Commits every open editor of every workspace into the project.
     */
    public void commitAll() {
        workspaces.forEach(TabbedResourceWorkspace::commitAll);
    }

    /**
     * Tells each module a save starts, then writes the project's changes to disk.
     *
     * @return the number of resources written or removed
     */
    public int save() throws IOException {
        SaveContext save = new SaveContext(project);
        modules.values().forEach(hook -> hook.notifyProjectSaveStart(save));
        return project.save();
    }

    /**
     * Logs the message and, with a display, shows it in a dialog.
     */
    public void showMessage(String title, String message, boolean error) {
        if (error) {
            LogUtil.getLogger("Designer").warnf("%s: %s", title, message);
        } else {
            LogUtil.getLogger("Designer").infof("%s: %s", title, message);
        }
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(frame, message, title,
                error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
