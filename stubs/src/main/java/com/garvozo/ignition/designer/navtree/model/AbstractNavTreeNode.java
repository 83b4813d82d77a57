// Stand-in for the host platform's nav tree node (see README, stubs/).
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.BundleUtil;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A node of the designer's nav tree: its text and icon, what a double-click does, its popup menu,
 * and reload() to rebuild its children from the project.
 */
public abstract class AbstractNavTreeNode extends DefaultMutableTreeNode {

    public abstract String getText();

    public Icon getIcon() {
        return null;
    }

    public void onDoubleClick() {
    }

    /**
     * The menu for a right-click, or null for none.
     *
     * @param selection the selected nodes, this one among them
     */
    public JPopupMenu getPopupMenu(TreePath[] paths, List<AbstractNavTreeNode> selection) {
        return null;
    }

    public void reload() {
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * An action of a node's popup menu, named by a bundle key; the nodes it acts on are set in
     * selection before the menu shows.
     */
    public abstract static class PopupAction extends AbstractAction {

        public List<AbstractNavTreeNode> selection;

        public PopupAction(String key, Icon icon) {
            super(BundleUtil.i18n(key), icon);
        }
    }
}
