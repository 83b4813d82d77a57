// Stand-in for the host platform's resource node (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * A resource in the nav tree: double-click opens it; its popup menu runs setupEditActions, then
 * addEditActions.
 */
public class ResourceNode extends AbstractResourceNavTreeNode {

    public ResourceNode(DesignerContext context, TabbedResourceWorkspace workspace, Resource resource) {
        super(context, workspace, resource.getResourcePath());
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public Icon getIcon() {
        Icon icon = super.getIcon();
        return icon != null ? icon : workspace.getDescriptor().getSmallIcon();
    }

    @Override
    public void onDoubleClick() {
        workspace.open(resourcePath);
    }

    @Override
    public JPopupMenu getPopupMenu(TreePath[] paths, List<AbstractNavTreeNode> selection) {
        JPopupMenu menu = new JPopupMenu();
        setupEditActions(paths, selection);
        addEditActions(menu);
        return menu;
    }
}
