/*
 * Navigation-tree node for a web resource. It limits names to a filename pattern and adds a menu
 * action that copies the resource's mounted URL path to the clipboard. setupEditActions hands the
 * current tree selection to that action, and the action builds the path from the first selected
 * node.
 */
package com.garvozo.webdev.designer.nav;

import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.ClipboardUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceNode;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;

import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class WebDevNode extends ResourceNode {

    /**
     * matches() needs the whole name to fit: a word character first, then word characters, spaces
     * or hyphens, then an optional dot extension. So "my page-2.html" passes, while ".html" and
     * "a/b" fail.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile(
        "^\\w+[\\w \\-]*(\\.\\w+$)*",
        Pattern.CANON_EQ
    );

    public WebDevNode(DesignerContext context, TabbedResourceWorkspace workspace, Resource resource) {
        super(context, workspace, resource);
    }

    @Override
    protected boolean isValidName(@Nonnull String aName) {
        return FILENAME_PATTERN.matcher(aName).matches();
    }

    @Override
    protected void addEditActions(JPopupMenu menu) {
        super.addEditActions(menu);
        menu.add(copyMountPath);
    }

    @Override
    protected void setupEditActions(TreePath[] paths, List<AbstractNavTreeNode> selection) {
        super.setupEditActions(paths, selection);

        // This is where the action gets its selection; while it is null the action does nothing.
        copyMountPath.selection = selection;
    }

    private final AbstractNavTreeNode.PopupAction copyMountPath = new AbstractNavTreeNode.PopupAction(
        "webdev.actions.copyMountedPath",
        VectorIcons.get("copy-path")
    ) {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (selection != null) {
                AbstractNavTreeNode node = selection.get(0);
                if (node instanceof AbstractResourceNavTreeNode resourceNode) {
                    // For example, project "Demo" with resource parts "api" and "my page" gives
                    // "/system/webdev/Demo/api/my%20page".
                    String path = "/system/webdev/" +
                        urlEncode(WebDevNode.this.context.getProject().getName()) + "/" +
                        encodePathParts(resourceNode.getResourcePath());

                    ClipboardUtil.doCopyTransferableToClipboard(new StringSelection(path));
                }
            }
        }

        private String encodePathParts(ResourcePath path) {
            return Arrays
                .stream(path.getPath().getParts())
                .map(this::urlEncode)
                .collect(Collectors.joining("/"));
        }

        // The multi-argument URI constructor quotes characters that are illegal in a path, such as
        // a space becoming %20; if it throws, the raw text is returned.
        private String urlEncode(String unescaped) {
            try {
                return new URI(null, null, unescaped, null).toString();
            } catch (URISyntaxException ignored) {
                return unescaped;
            }
        }

        // The empty override ignores every enable change, so the action keeps the state it was
        // built with.
        @Override
        public void setEnabled(boolean newValue) {
        }
    };

}
