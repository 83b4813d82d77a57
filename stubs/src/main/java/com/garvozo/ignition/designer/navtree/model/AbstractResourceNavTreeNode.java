// Stand-in for the host platform's resource nav tree node (see README, stubs/).
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.annotation.Nonnull;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * A nav tree node for a resource or folder of a workspace. Its text and icon come from the owning
 * module's hook; its edit actions are Rename (refused unless isValidName) and Delete.
 */
public abstract class AbstractResourceNavTreeNode extends AbstractNavTreeNode {

    protected final DesignerContext context;
    protected final TabbedResourceWorkspace workspace;
    protected final ResourcePath resourcePath;

    protected AbstractResourceNavTreeNode(DesignerContext context, TabbedResourceWorkspace workspace,
                                          ResourcePath resourcePath) {
        this.context = context;
        this.workspace = workspace;
        this.resourcePath = resourcePath;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    protected AbstractDesignerModuleHook getHook() {
        return context.getModule(resourcePath.getResourceType().getModuleId());
    }

    @Override
    public String getText() {
        String text = getHook() == null ? null : getHook().getResourceDisplayName(resourcePath);
        return text != null ? text : resourcePath.getName();
    }

    @Override
    public Icon getIcon() {
        return getHook() == null ? null : getHook().getResourceIcon(resourcePath);
    }

    /**
     * Names may not be empty nor hold a slash.
     */
    protected boolean isValidName(@Nonnull String name) {
        return !name.isBlank() && !name.contains("/");
    }

    /**
     * Renames the resource after committing the open editors.
     *
     * @return false, changing nothing, when isValidName refuses the name or it is taken
     */
    public boolean rename(String newName) {
        if (!isValidName(newName)) {
            return false;
        }
        workspace.commitAll();
        try {
            context.getProject().renameResource(resourcePath, newName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private final PopupAction renameAction = new PopupAction("Rename", null) {
        @Override
        public void actionPerformed(ActionEvent e) {
            String name = JOptionPane.showInputDialog(context.getFrame(), "New name:", resourcePath.getName());
            if (name != null && !name.equals(resourcePath.getName()) && !rename(name)) {
                context.showMessage("Rename", "Can't rename to \"" + name + "\": the name is not valid or is taken.",
                    true);
            }
        }
    };

    private final PopupAction deleteAction = new PopupAction("Delete", null) {
        @Override
        public void actionPerformed(ActionEvent e) {
            int answer = JOptionPane.showConfirmDialog(context.getFrame(), "Delete \"" + resourcePath.getName() + "\"?",
                "Delete", JOptionPane.OK_CANCEL_OPTION);
            if (answer == JOptionPane.OK_OPTION) {
                workspace.commitAll();
                context.getProject().deleteResource(resourcePath);
            }
        }
    };

    protected void setupEditActions(TreePath[] paths, List<AbstractNavTreeNode> selection) {
        renameAction.selection = selection;
        deleteAction.selection = selection;
    }

    protected void addEditActions(JPopupMenu menu) {
        menu.add(renameAction);
        menu.add(deleteAction);
    }
}
