// Stand-in for the host platform's designer window (see README, stubs/).
package com.garvozo.ignition.designer;

import com.garvozo.eventstream.designer.EventStreamManager;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.findreplace.FindReplaceDialog;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.location.LocationRenderingInfo;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceEditor;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The designer's one window: the nav tree of every workspace on the left, the workspaces on the
 * right, and the menus File &gt; Save, Edit &gt; Find/Replace and Go To Location, the workspaces'
 * merged menus and Event Streams.
 */
public class DesignerFrame extends JFrame {

    private final DesignerContext context;
    private final String gatewayAddress;
    private final DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode();
    private final DefaultTreeModel treeModel = new DefaultTreeModel(treeRoot);
    private final JTree tree = new JTree(treeModel);
    private final JLabel status = new JLabel(" ");

    public DesignerFrame(DesignerContext context, String gatewayAddress) {
        this.context = context;
        this.gatewayAddress = gatewayAddress;
        context.setFrame(this);

        for (TabbedResourceWorkspace workspace : context.getResourceWorkspaces()) {
            treeRoot.add(workspace.getRootNode());
        }
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean focus) {
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
                if (value instanceof AbstractNavTreeNode node) {
                    setText(node.getText());
                    if (node.getIcon() != null) {
                        setIcon(node.getIcon());
                    }
                }
                return this;
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybePopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && path != null
                    && path.getLastPathComponent() instanceof AbstractNavTreeNode node) {
                    node.onDoubleClick();
                }
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), workspaces());
        split.setDividerLocation(260);
        add(split, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        setJMenuBar(menuBar());

        for (TabbedResourceWorkspace workspace : context.getResourceWorkspaces()) {
            workspace.getModel().addChangeListener(e -> reveal(workspace.getSelectedEditor()));
        }
        context.getProject().addChangeListener(() -> {
            refreshTree();
            updateTitle();
        });
        refreshTree();
        updateTitle();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }

    private JComponent workspaces() {
        List<TabbedResourceWorkspace> list = context.getResourceWorkspaces();
        if (list.size() == 1) {
            return list.get(0);
        }
        JTabbedPane tabs = new JTabbedPane();
        for (TabbedResourceWorkspace workspace : list) {
            AbstractDesignerModuleHook hook = context.getModule(
                workspace.getDescriptor().getResourceType().getModuleId());
            Icon icon = hook == null ? null : hook.getModuleIcon();
            tabs.addTab(workspace.getDescriptor().getRootFolderText(), icon, workspace);
        }
        return tabs;
    }

    private JMenuBar menuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.setName("file");
        file.add(item("Save", KeyEvent.VK_S, this::save));
        file.addSeparator();
        file.add(item("Exit", 0, () -> dispatchEvent(new java.awt.event.WindowEvent(this,
            java.awt.event.WindowEvent.WINDOW_CLOSING))));
        bar.add(file);
        JMenu edit = new JMenu("Edit");
        edit.setName("edit");
        edit.add(item("Find/Replace...", KeyEvent.VK_F, () -> new FindReplaceDialog(this, context).setVisible(true)));
        edit.add(item("Go To Location...", KeyEvent.VK_G, this::goTo));
        bar.add(edit);
        for (TabbedResourceWorkspace workspace : context.getResourceWorkspaces()) {
            if (workspace.getMenu() != null) {
                workspace.getMenu().mergeInto(bar);
            }
        }
        EventStreamManager eventStreams = EventStreamManager.get(context);
        if (eventStreams != null) {
            bar.add(eventStreams.createMenu());
        }
        return bar;
    }

    private static JMenuItem item(String text, int key, Runnable action) {
        JMenuItem item = new JMenuItem(new AbstractAction(text) {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
        if (key != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
        }
        return item;
    }

    private void save() {
        try {
            int count = context.save();
            status.setText("Saved " + count + " change(s) to " + context.getProject().getFolder());
        } catch (IOException e) {
            context.showMessage("Save", "Unable to save: " + e.getMessage(), true);
        }
    }

    /**
     * Asks for a location, "&lt;module&gt;/&lt;type&gt;/&lt;path&gt;?script=doPost", and hands it to the
     * module that owns it.
     */
    private void goTo() {
        String text = JOptionPane.showInputDialog(this, "Location (<module>/<type>/<path>?script=<name>):");
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            Location location = Location.parse(text);
            AbstractDesignerModuleHook hook = context.getModule(location.getResourcePath().getResourceType()
                .getModuleId());
            if (!(hook instanceof Locatable locatable)) {
                context.showMessage("Go To Location", "No module can show " + text, true);
                return;
            }
            locatable.locate(location);
            LocationRenderingInfo info = new LocationRenderingInfo()
                .addPathElement(location.getResourcePath().getFolderPath());
            hook.updateLocationRenderer(info, location);
            status.setText(info.getText());
            status.setIcon(info.getIcon());
        } catch (IllegalArgumentException e) {
            context.showMessage("Go To Location", e.getMessage(), true);
        }
    }

    private void maybePopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        if (!tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
        List<AbstractNavTreeNode> selection = new ArrayList<>();
        for (TreePath selected : tree.getSelectionPaths()) {
            if (selected.getLastPathComponent() instanceof AbstractNavTreeNode node) {
                selection.add(node);
            }
        }
        if (path.getLastPathComponent() instanceof AbstractNavTreeNode node) {
            JPopupMenu menu = node.getPopupMenu(tree.getSelectionPaths(), selection);
            if (menu != null && menu.getComponentCount() > 0) {
                menu.show(tree, e.getX(), e.getY());
            }
        }
    }

    /**
     * Rebuilds the tree from the project, keeping what was expanded.
     */
    private void refreshTree() {
        Set<ResourcePath> expanded = new HashSet<>();
        var open = tree.getExpandedDescendants(new TreePath(treeRoot));
        if (open != null) {
            for (TreePath p : Collections.list(open)) {
                if (p.getLastPathComponent() instanceof AbstractResourceNavTreeNode node) {
                    expanded.add(node.getResourcePath());
                }
            }
        }
        for (TabbedResourceWorkspace workspace : context.getResourceWorkspaces()) {
            workspace.getRootNode().reload();
        }
        treeModel.reload();
        for (TreeNode top : Collections.list(treeRoot.children())) {
            tree.expandPath(new TreePath(((DefaultMutableTreeNode) top).getPath()));
        }
        for (Object n : Collections.list(treeRoot.depthFirstEnumeration())) {
            if (n instanceof AbstractResourceNavTreeNode node && expanded.contains(node.getResourcePath())) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * Selects the editor's resource in the tree, expanding its folders.
     */
    private void reveal(ResourceEditor<?> editor) {
        if (editor == null) {
            return;
        }
        for (Object n : Collections.list(treeRoot.depthFirstEnumeration())) {
            if (n instanceof AbstractResourceNavTreeNode node && node.getResourcePath().equals(editor.getResourcePath())) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
        }
    }

    private void updateTitle() {
        setTitle("Designer - " + context.getProject().getName() + " - gateway " + gatewayAddress
            + (context.getProject().isDirty() ? " *" : ""));
    }
}
