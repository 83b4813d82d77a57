// Stand-in for the host platform's resource folder node (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.DesignerProject;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * A folder of a workspace, or its root. Its children come from the project through
 * createChildNode; its popup menu holds the workspace's new-resource actions and New Folder, and for
 * a folder below the root Rename and Delete.
 */
public abstract class ResourceFolderNode extends AbstractResourceNavTreeNode {

    private final boolean root;

    /**
     * The root folder of the workspace's resource type.
     */
    protected ResourceFolderNode(DesignerContext context, TabbedResourceWorkspace workspace, boolean root) {
        super(context, workspace, workspace.getDescriptor().getResourceType().rootPath());
        this.root = root;
    }

    protected ResourceFolderNode(DesignerContext context, TabbedResourceWorkspace workspace, Resource resource) {
        super(context, workspace, resource.getResourcePath());
        this.root = false;
    }

    protected abstract AbstractNavTreeNode createChildNode(Resource resource);

    @Override
    public String getText() {
        String text = super.getText();
        return root && text.isEmpty() ? workspace.getDescriptor().getRootFolderText() : text;
    }

    @Override
    public Icon getIcon() {
        if (!root) {
            return UIManager.getIcon("Tree.closedIcon");
        }
        Icon icon = super.getIcon();
        return icon != null ? icon : workspace.getDescriptor().getNavRootIcon();
    }

    @Override
    public void reload() {
        removeAllChildren();
        for (Resource resource : context.getProject().getChildren(resourcePath)) {
            AbstractNavTreeNode child = createChildNode(resource);
            add(child);
            child.reload();
        }
    }

    /**
     * Adds a folder of that name here, with a number added when taken.
     */
    public ResourcePath newFolder(String name) {
        DesignerProject project = context.getProject();
        ResourcePath path = project.uniquePath(resourcePath, name);
        project.createOrModify(Resource.builder(project.getName(), path).setFolder(true).build());
        return path;
    }

    @Override
    public JPopupMenu getPopupMenu(TreePath[] paths, List<AbstractNavTreeNode> selection) {
        JPopupMenu menu = new JPopupMenu();
        workspace.addNewResourceActions(this, menu);
        menu.addSeparator();
        menu.add(new PopupAction("New Folder", UIManager.getIcon("Tree.closedIcon")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = JOptionPane.showInputDialog(context.getFrame(), "Folder name:", "folder");
                if (name != null && !isValidName(name)) {
                    context.showMessage("New Folder", "\"" + name + "\" is not a valid name.", true);
                } else if (name != null) {
                    newFolder(name);
                }
            }
        });
        if (!root) {
            menu.addSeparator();
            setupEditActions(paths, selection);
            addEditActions(menu);
        }
        return menu;
    }
}
