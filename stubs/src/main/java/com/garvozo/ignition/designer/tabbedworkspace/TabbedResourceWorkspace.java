// Stand-in for the host platform's tabbed resource workspace (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;

/**
 * A workspace of tabs: the home tab from createWorkspaceHomeTab, then one per open editor. It
 * gives the nav tree its root node, reloads open editors when their resource changes elsewhere and
 * closes them when it is gone.
 */
public abstract class TabbedResourceWorkspace extends JPanel {

    protected final DesignerContext context;
    private final ResourceDescriptor descriptor;
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<ResourcePath, ResourceEditor> editors = new LinkedHashMap<>();
    private AbstractNavTreeNode rootNode;

    protected TabbedResourceWorkspace(DesignerContext context, ResourceDescriptor descriptor) {
        super(new BorderLayout());
        this.context = context;
        this.descriptor = descriptor;
        add(tabs, BorderLayout.CENTER);
        context.getProject().addChangeListener(this::projectChanged);
    }

    /**
     * Adds the home tab; called once the workspace is registered.
     */
    public void initialize() {
        createWorkspaceHomeTab().ifPresent(home -> tabs.insertTab("Home", null, home, null, 0));
    }

    public abstract String getKey();

    protected Optional<JComponent> createWorkspaceHomeTab() {
        return Optional.empty();
    }

    protected abstract ResourceEditor newResourceEditor(ResourcePath path);

    protected abstract AbstractNavTreeNode createRootNavTreeNode();

    /**
     * The root of this workspace's part of the nav tree, made once.
     */
    public AbstractNavTreeNode getRootNode() {
        if (rootNode == null) {
            rootNode = createRootNavTreeNode();
        }
        return rootNode;
    }

    /**
     * Adds the actions that make new resources in a folder to its popup menu.
     */
    public void addNewResourceActions(ResourceFolderNode folder, JPopupMenu menu) {
    }

    /**
     * The menus merged into the window's menu bar, or null.
     */
    public MenuBarMerge getMenu() {
        return null;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public DesignerContext getContext() {
        return context;
    }

    /**
     * The tab selection; its listeners hear when another tab is chosen.
     */
    public SingleSelectionModel getModel() {
        return tabs.getModel();
    }

    public JTabbedPane getTabs() {
        return tabs;
    }

    public ResourceEditor getSelectedEditor() {
        return tabs.getSelectedComponent() instanceof ResourceEditor editor ? editor : null;
    }

    public ResourceEditor getEditor(ResourcePath path) {
        return editors.get(path);
    }

    /**
     * Selects the resource's editor, opening it first when needed.
     */
    public void open(ResourcePath path) {
        ResourceEditor editor = editors.get(path);
        if (editor == null) {
            Optional<Resource> resource = context.getProject().getResource(path);
            if (resource.isEmpty() || resource.get().isFolder()) {
                return;
            }
            editor = newResourceEditor(path);
            try {
                editor.load();
            } catch (Exception e) {
                LogUtil.getLogger("Designer").error("Unable to open " + path, e);
                context.showMessage("Open", "Unable to open " + path.getFolderPath() + ": " + e, true);
                return;
            }
            editors.put(path, editor);
            tabs.addTab(path.getName(), descriptor.getSmallIcon(), editor, path.getFolderPath());
            tabs.setTabComponentAt(tabs.indexOfComponent(editor), closableTitle(path));
        }
        tabs.setSelectedComponent(editor);
    }

    private JComponent closableTitle(ResourcePath path) {
        JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        title.setOpaque(false);
        title.add(new JLabel(path.getName(), descriptor.getSmallIcon(), JLabel.LEFT));
        JButton close = new JButton("x");
        close.setBorder(null);
        close.setContentAreaFilled(false);
        close.setToolTipText("Close");
        close.addActionListener(e -> close(path, true));
        title.add(close);
        return title;
    }

    /**
     * Closes the editor's tab, committing it first when asked.
     */
    public void close(ResourcePath path, boolean commit) {
        ResourceEditor editor = editors.get(path);
        if (editor != null) {
            if (commit) {
                commit(path);
            }
            editors.remove(path);
            tabs.remove(editor);
            editor.dispose();
        }
    }

    public void commit(ResourcePath path) {
        ResourceEditor editor = editors.get(path);
        if (editor != null) {
            try {
                editor.commit();
            } catch (Exception e) {
                LogUtil.getLogger("Designer").error("Unable to commit " + path, e);
            }
        }
    }

    public void commitAll() {
        new ArrayList<>(editors.keySet()).forEach(this::commit);
    }

    /**
     * Opens the location's resource and passes the location to its editor.
     */
    public void locate(Location location) {
        open(location.getResourcePath());
        Locatable.forward(editors.get(location.getResourcePath()), location);
    }

    private void projectChanged() {
        List<ResourcePath> paths = new ArrayList<>(editors.keySet());
        for (ResourcePath path : paths) {
            ResourceEditor editor = editors.get(path);
            Optional<Resource> resource = context.getProject().getResource(path);
            if (resource.isEmpty()) {
                close(path, false);
            } else if (!editor.isCurrent(resource.get())) {
                try {
                    editor.load();
                } catch (Exception e) {
                    LogUtil.getLogger("Designer").error("Unable to reload " + path, e);
                }
            }
        }
    }
}
