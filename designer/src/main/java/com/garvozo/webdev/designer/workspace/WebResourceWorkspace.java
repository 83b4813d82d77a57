/*
 * Sets up the Designer workspace for web resources. It describes the resource type, builds the
 * navigation tree, the home tab and the popup and menu-bar actions, and opens each resource in a
 * WebResourceEditor. Each way of creating a resource, from a popup action or a welcome-panel
 * delegate, builds a JSON prototype with a "resource-type" and writes it through addPrototype as
 * config.json. WebResourceEditor later reads that file back to pick its child editor. File and
 * folder creators first ask for a path and keep it in a selectedFile field, which their configure
 * and naming steps read. The launch action opens the selected resource's gateway URL in a browser
 * and is enabled only while an editor is selected.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.client.icons.SvgIconUtil;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.script.ClientFileUtilities;
import com.garvozo.ignition.client.util.BrowserLauncher;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.menu.JMenuMerge;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.tabbedworkspace.NewResourceAction;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceDescriptor;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceEditor;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceFolderNode;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;
import com.garvozo.ignition.designer.workspacewelcome.DefaultResourceBuilderDelegate;
import com.garvozo.ignition.designer.workspacewelcome.RecentlyModifiedTablePanel;
import com.garvozo.ignition.designer.workspacewelcome.ResourceBuilderDelegate;
import com.garvozo.ignition.designer.workspacewelcome.ResourceBuilderPanel;
import com.garvozo.ignition.designer.workspacewelcome.WorkspaceWelcomePanel;
import com.garvozo.webdev.common.MethodObject;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.designer.nav.WebDevNode;
import com.jidesoft.swing.FolderChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;

/**
 * Resource Workspace for the WebDev module.  This is the main workspace responsible for setup, creation,
 * and editing of the WebDev module in the Designer.
 *
 */
public class WebResourceWorkspace extends TabbedResourceWorkspace {

    /**
     * Serves as both the workspace key and the menu-merge key, so the menu applies only to this
     * workspace.
     */
    private static final String WORKSPACE_KEY = "webdev-workspace";
    /**
     * Built once and handed to the superclass constructor. It ties this workspace to
     * WebDevModule.RESOURCE_TYPE and supplies the root and leaf tree icons and the i18n noun key.
     */
    private static final ResourceDescriptor RESOURCE_DESCRIPTOR = ResourceDescriptor.builder()
            .resourceType(WebDevModule.RESOURCE_TYPE)
            .rootFolderText(BundleUtil.i18n("webdev.module.name"))
            .rootIcon(NavTreeIcon.createIcon(
                    WebResourceWorkspace.class,
                    "web-dev.png"))
            .icon(NavTreeIcon.createIcon(
                    WebResourceWorkspace.class,
                    "web-dev-file.png")
            )
            .nounKey("webdev.noun")
            .scope(1)
            .build();

    /**
     * Built once in the constructor and returned unchanged by every getMenu call.
     */
    private final MenuBarMerge menu;
    /**
     * Held as a field so the menu merge and the model change listener both use the same action
     * instance.
     */
    private final BaseAction launchResourceAction;

    /**
     * Each step after super depends on the one before it: the action is created, then the menu
     * that contains it, then the listener that refreshes it.
     */
    public WebResourceWorkspace(DesignerContext context) {
        super(context, RESOURCE_DESCRIPTOR);

        // An anonymous subclass, so actionPerformed and evaluateEnabled can reach the workspace's
        // getSelectedEditor and context directly.
        launchResourceAction = new BaseAction("webdev.actions.launchResource") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only IOException is caught here, so any other exception from building the URL or
                // opening the browser is passed on to the caller.
                try {
                    // Null when no editor tab is selected, and the action then does nothing.
                    ResourceEditor editor = getSelectedEditor();
                    if (editor != null) {
                        // Joins with "/" into "<gateway web URL>/system/webdev/<project
                        // name>/<folder path of the selected resource>".
                        String path = String.join("/", List.of(
                                GatewayConnectionManager.getInstance().getGatewayWebURL(),
                                "system",
                                WebDevModule.ROOT_PATH,
                                context.getProject().getName(),
                                editor.getResourcePath().getFolderPath()
                        ));
                        // For example, project "demo" with a resource in folder "api/users" opens
                        // "<gateway web URL>/system/<ROOT_PATH>/demo/api/users".
                        BrowserLauncher.openURL(path);
                    }
                } catch (IOException ex) {
                    // The error dialog shows the IOException from the browser launch, and no URL
                    // is opened.
                    ErrorUtil.showError("Unable to launch browser", ex);
                }
            }

            @Override
            protected boolean evaluateEnabled() {
                // Tied to the same check actionPerformed makes, so the menu item is greyed out
                // exactly when there is no editor to launch.
                return getSelectedEditor() != null;
            }
        };

        // Must run after launchResourceAction is assigned, because the menu adds that action.
        // Reversing the order would add null.
        this.menu = getMenuBarMerge();
        // Whenever the workspace model reports a change, updateEnabled runs evaluateEnabled again,
        // so the menu item follows the current selection.
        getModel().addChangeListener(e -> this.launchResourceAction.updateEnabled());
    }

    /**
     * Returns the workspace's home tab, a welcome panel holding a builder panel for new resources
     * and a table of recently changed ones.
     */
    @Override
    protected Optional<JComponent> createWorkspaceHomeTab() {
        // Offers the same four resource kinds as the popup menu. Python and text reuse the same
        // consumers, so both entry points write identical prototypes.
        return Optional.of(
                new WorkspaceWelcomePanel(
                        BundleUtil.i18n("webdev.module.name"),
                        null,
                        "https://links.garvozo.com/83-docs-webdev"
                ) {
                    // Called by WorkspaceWelcomePanel to supply its content. Here that is the
                    // builder panel first and the recently-modified table second.
                    @Override
                    protected List<JComponent> createPanels() {
                        // Both panels receive WebResourceWorkspace.this::open, so a resource
                        // created in the builder and a row picked in the table open in this
                        // workspace's editor tabs.
                        return List.of(
                                new ResourceBuilderPanel(
                                        context,
                                        BundleUtil.i18n("webdev.noun"),
                                        WebDevModule.RESOURCE_TYPE.rootPath(),
                                        List.of(
                                                ResourceBuilderDelegate.build(
                                                        "webdev.resources.python",
                                                        SvgIconUtil.getIcon(
                                                                WebResourceWorkspace.class,
                                                                "python-resource-alt",
                                                                32,
                                                                32
                                                        ),
                                                        newPythonResource
                                                ),
                                                new NewFileResourceBuilderDelegate(),
                                                ResourceBuilderDelegate.build(
                                                        "webdev.resources.text",
                                                        SvgIconUtil.getIcon(
                                                                WebResourceWorkspace.class,
                                                                "text-resource-alt",
                                                                32,
                                                                32
                                                        ),
                                                        newTextResource
                                                ),
                                                new NewMountedFolderResourceBuilderDelegate()
                                        ),
                                        WebResourceWorkspace.this::open
                                ),
                                new RecentlyModifiedTablePanel(
                                        context,
                                        WebDevModule.RESOURCE_TYPE,
                                        BundleUtil.i18n("webdev.nouns"),
                                        WebResourceWorkspace.this::open)
                        );
                    }
                }
        );
    }

    /**
     * Returns the same constant that names the menu merge, which is what keeps the two keys equal.
     */
    @Override
    public String getKey() {
        // A fixed string, so every instance of this workspace reports the same key.
        return WORKSPACE_KEY;
    }

    /**
     * Called for each resource path that gets opened. Every web resource gets a WebResourceEditor,
     * and that editor picks the child editor from the resource's config.
     */
    @Override
    protected ResourceEditor newResourceEditor(ResourcePath id) {
        // The editor keeps this workspace, which FileResourceEditor later receives through
        // WebResourceEditor.init.
        return new WebResourceEditor(this, id);
    }

    /**
     * Nests the launch action under a "launch" submenu inside the "tools" menu, and scopes the
     * merge to WORKSPACE_KEY.
     */
    @Nonnull
    private MenuBarMerge getMenuBarMerge() {
        JMenuMerge toolsMenu = new JMenuMerge("tools");
        JMenuMerge launchMenu = new JMenuMerge("launch", "webdev.actions.launch");
        // Reads launchResourceAction, so this method must only be called after that field is set.
        launchMenu.add(launchResourceAction);
        // Position 40000 decides where the launch submenu sits among the tools menu's other items.
        toolsMenu.add(40000, launchMenu);

        MenuBarMerge menu = new MenuBarMerge(WORKSPACE_KEY);
        // The large fixed position decides where the tools merge is placed in the menu bar.
        menu.add(2147483547, toolsMenu);
        return menu;
    }

    /**
     * Builds the popup for a folder node: five entries, and each action receives the folder it was
     * opened on.
     */
    @Override
    public void addNewResourceActions(ResourceFolderNode folder, JPopupMenu menu) {
        // Import comes first and is split off by a separator from the four "new" actions.
        menu.add(new ImportTextResourceAction(this, folder));
        // A plain separator with no action of its own.
        menu.add(new JPopupMenu.Separator());
        menu.add(new NewPythonResourceAction(this, folder));
        menu.add(new NewFileResourceAction(this, folder));
        menu.add(new NewTextResourceAction(this, folder));
        menu.add(new NewMountedFolderResourceAction(this, folder));
    }

    /**
     * The Designer uses this merge to add the tools and launch entries while this workspace is
     * active.
     */
    @Override
    public MenuBarMerge getMenu() {
        return menu;
    }

    // Creates a text resource from the contents of a picked file
    private class ImportTextResourceAction extends NewResourceAction {
        /**
         * Null until a file is approved in configureResource. newResourceName reads it to name the
         * new resource.
         */
        File selectedFile;

        ImportTextResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
            super(workspace, folder);
            // The label comes from the i18n bundle key, and the icon is the shared vector "import"
            // icon.
            putValue(Action.NAME, BundleUtil.i18n("webdev.import.new.text"));
            putValue(Action.SMALL_ICON, VectorIcons.get("import"));
        }

        /**
         * Asks the user for a file, then stores its whole text in the config, so the new text
         * resource holds a copy of the file's contents rather than a link to it.
         */
        @Override
        protected void configureResource(ResourceBuilder builder) {
            JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.OPEN_DIALOG, "Pick file");
            // The modal dialog is parented on the workspace. It returns APPROVE_OPTION only when a
            // file was chosen and confirmed.
            int ret = chooser.showOpenDialog(WebResourceWorkspace.this);
            if (ret != JFileChooser.APPROVE_OPTION) {
                // Dismissing the dialog marks the action canceled, and no prototype is written.
                canceled = true;
            } else {
                File file = chooser.getSelectedFile();
                // Kept before the read, so even when reading fails the file's name is available to
                // newResourceName.
                selectedFile = file;
                try {
                    // Returns null for an unrecognised extension, which is stored as a JSON null
                    // content-type.
                    String contentType = URLConnection.guessContentTypeFromName(file.getName());
                    JsonObject prototype = new JsonObject();
                    // Decodes as UTF-8 and throws on bytes that are not valid UTF-8. The error is
                    // shown and the action is canceled.
                    String text = Files.readString(file.toPath());
                    prototype.addProperty("resource-type", "text-resource");
                    // For example, "index.html" gives "text/html".
                    prototype.addProperty("content-type", contentType);
                    // The full file text goes into config.json under "text", so a large file makes
                    // a large config.
                    prototype.addProperty("text", text);
                    addPrototype(builder, prototype);
                } catch (Exception ex) {
                    // Any failure in reading or building the prototype cancels creation, so a
                    // half-built text resource is not saved.
                    canceled = true;
                    // The exception is shown to the user, and nothing more is done in this method.
                    ErrorUtil.showError(ex);
                }
            }
        }

        @Override
        protected String newResourceName() {
            // Uses the picked file's full name, extension included. Without a pick the name falls
            // back to "TextImport".
            if (selectedFile != null) {
                // For example, picking "style.css" names the resource "style.css".
                return selectedFile.getName();
            }
            return "TextImport";
        }
    }

    /**
     * Shared by the welcome-panel builder and NewPythonResourceAction. Every entry in
     * PythonResource.METHODS gets a method object.
     */
    private static final Consumer<ResourceBuilder> newPythonResource = builder -> {
        // The prototype's keys are the resource type plus one object for each HTTP method name in
        // PythonResource.METHODS.
        JsonObject prototype = new JsonObject();
        prototype.addProperty("resource-type", "python-resource");
        for (String method : PythonResource.METHODS) {
            // Each method gets a fresh MethodObject, so no state is shared between methods.
            MethodObject props = new MethodObject();
            // Only doGet starts with sample code and is enabled. The other methods get empty code,
            // and "enabled" keeps MethodObject's default.
            if (method.equals("doGet")) {
                // The sample body returns a dict with an 'html' entry and is written as one
                // tab-indented line.
                props.code = "\treturn {'html': '<html><body>Hello World</body></html>'}";
                props.enabled = true;
            } else {
                props.code = "";
            }
            // Stored under the method's own name. WebResourceEditor.deserialize reads the same key
            // back through JsonUtilities.readObject.
            prototype.add(method, WebDevModule.GSON.toJsonTree(props));
        }
        // The prototype is written only after the loop has filled in every method.
        addPrototype(builder, prototype);
    };

    /**
     * Static, because it needs nothing from the workspace beyond the shared newPythonResource
     * consumer.
     */
    private static class NewPythonResourceAction extends NewResourceAction {
        NewPythonResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
            // Passes the consumer to the base class, so this action and the welcome panel build
            // the same python prototype.
            super(workspace, folder, newPythonResource);
            putValue(Action.NAME, BundleUtil.i18n("webdev.python.new"));
            putValue(Action.SMALL_ICON, SvgIconUtil.getIcon(this.getClass(),"python-resource"));
        }

        @Override
        protected String newResourceName() {
            // Every new python resource is offered the fixed name "python", whatever folder it
            // goes in.
            return "python";
        }
    }

    /**
     * The file's bytes go under "file.bin" and the config under "config.json". If reading the file
     * throws, neither is written, the error is shown and false is returned.
     */
    private static boolean setupFileResource(ResourceBuilder builder, File file) {
        // Any exception in this block, including from guessing the content type, is shown and
        // turned into a false return.
        try {
            // Null for an unrecognised extension. For example, "logo.png" gives "image/png".
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            JsonObject prototype = new JsonObject();
            prototype.addProperty("resource-type", "file-resource");
            prototype.addProperty("content-type", contentType);
            // Put before addPrototype, so if fromFile throws, config.json is never written either.
            builder.putData("file.bin", ImmutableBytes.fromFile(file.toPath()));
            addPrototype(builder, prototype);
            return true;
        } catch (Exception ex) {
            ErrorUtil.showError(ex);
            return false;
        }
    }

    /**
     * Welcome-panel version of NewFileResourceAction. The file is picked before the base class
     * creates the resource.
     */
    private class NewFileResourceBuilderDelegate extends DefaultResourceBuilderDelegate {

        /**
         * Set in createResource before the base class calls configureResource, and read there.
         */
        File selectedFile;

        /**
         * Supplies the i18n label key and a 32 by 32 icon for the welcome-panel tile.
         */
        NewFileResourceBuilderDelegate() {
            super(
                    "webdev.resources.file",
                    SvgIconUtil.getIcon(WebResourceWorkspace.class, "file-resource-alt", 32, 32)
            );
        }

        /**
         * Shows the picker first. Only when a file is approved does the base class go on to create
         * the resource.
         */
        @Override
        public Optional<ResourcePath> createResource(DesignerContext context, ResourcePath path) {
            // Uses the same chooser factory and title as the popup file action.
            JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.OPEN_DIALOG, "Pick file");
            int ret = chooser.showOpenDialog(WebResourceWorkspace.this);
            if (ret == JFileChooser.APPROVE_OPTION) {
                // Assigned before super.createResource because configureResource reads
                // selectedFile. Cancel returns empty without calling super.
                selectedFile = chooser.getSelectedFile();
                // Returns whatever path the base class creates.
                return super.createResource(context, path);
            } else {
                 // An empty result tells the caller that no resource was created.
                 return Optional.empty();
            }
        }

        /**
         * Delegates to setupFileResource with the file picked in createResource.
         */
        @Override
        protected void configureResource(ResourceBuilder builder) {
            // The boolean result of setupFileResource is not used here.
            setupFileResource(builder, selectedFile);
        }
    }

    /**
     * Popup-menu counterpart of NewFileResourceBuilderDelegate. The picker runs inside
     * configureResource instead of before creation.
     */
    private class NewFileResourceAction extends NewResourceAction {

        /**
         * Null until a file is approved, so newResourceName falls back to "FileResource" before
         * that.
         */
        private File selectedFile;

        NewFileResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
            super(workspace, folder);
            putValue(Action.NAME, BundleUtil.i18n("webdev.file.new"));
            // The small icon is loaded relative to this class.
            putValue(Action.SMALL_ICON, SvgIconUtil.getIcon(this.getClass(), "file-resource"));
        }

        @Override
        protected void configureResource(ResourceBuilder builder) {
            // A fresh chooser is built on each call.
            JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.OPEN_DIALOG, "Pick file");
            int ret = chooser.showOpenDialog(WebResourceWorkspace.this);
            if (ret != JFileChooser.APPROVE_OPTION) {
                // Canceling the picker sets the base class flag, and setupFileResource is not
                // called.
                canceled = true;
            } else {
                File file = chooser.getSelectedFile();
                // Recorded before setup runs, so the name is still taken from the file even if
                // setup fails.
                selectedFile = file;
                // For example, a read error makes setupFileResource return false, so canceled
                // becomes true.
                canceled = !setupFileResource(builder, file);
            }
        }

        @Override
        protected String newResourceName() {
            // For example, "report.pdf" names the resource "report.pdf".
            if (selectedFile != null) {
                // getName() is empty for a root path such as "/", so a fallback name is used.
                return TypeUtilities.isNullOrEmpty(selectedFile.getName()) ? "FileResource" : selectedFile.getName();
            }
            // Used when no file has been picked.
            return "FileResource";
        }
    }

    /**
     * Welcome-panel version of NewMountedFolderResourceAction. The folder is picked before the
     * base class creates the resource.
     */
    private class NewMountedFolderResourceBuilderDelegate extends DefaultResourceBuilderDelegate {

        /**
         * Holds the folder picked in createResource. configureResource reads its path.
         */
        File selectedFile;

        /**
         * Supplies the i18n label key and a 32 by 32 icon for the welcome-panel tile.
         */
        NewMountedFolderResourceBuilderDelegate() {
            super(
                    "webdev.resources.folder",
                    SvgIconUtil.getIcon(WebResourceWorkspace.class, "mounted-folder-alt", 32, 32)
            );
        }

        /**
         * Works like the file delegate, but uses a folder chooser.
         */
        @Override
        public Optional<ResourcePath> createResource(DesignerContext context, ResourcePath path) {
            // A JIDE FolderChooser, so the user picks a directory rather than a file.
            FolderChooser chooser = new FolderChooser();
            int ret = chooser.showOpenDialog(WebResourceWorkspace.this);
            // The result is compared against JFileChooser.APPROVE_OPTION.
            if (ret == JFileChooser.APPROVE_OPTION) {
                // Assigned before super.createResource because configureResource reads
                // selectedFile.
                selectedFile = chooser.getSelectedFile();
                // The base class then calls configureResource, which reads selectedFile.
                return super.createResource(context, path);
            } else {
                // No folder chosen means no resource, and super is never called.
                return Optional.empty();
            }
        }

        /**
         * Writes only a reference to the folder. The config holds its type and path.
         */
        @Override
        protected void configureResource(ResourceBuilder builder) {
            try {
                JsonObject prototype = new JsonObject();
                prototype.addProperty("resource-type", "mounted-folder-resource");
                // Stores the chooser's path string as-is. The folder's contents are not copied
                // into the resource.
                prototype.addProperty("folder-path", selectedFile.getPath());
                addPrototype(builder, prototype);
            } catch (Exception ex) {
                // The error is shown and the method returns without a prototype.
                ErrorUtil.showError(ex);
            }
        }
    }

    /**
     * Popup-menu counterpart of NewMountedFolderResourceBuilderDelegate.
     */
    private class NewMountedFolderResourceAction extends NewResourceAction {

        /**
         * Null until a folder is approved, and read by newResourceName.
         */
        private File selectedFile;

        NewMountedFolderResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
            super(workspace, folder);
            putValue(Action.NAME, BundleUtil.i18n("webdev.folder.new"));
            putValue(Action.SMALL_ICON, SvgIconUtil.getIcon(this.getClass(),"mounted-resource"));
        }

        @Override
        protected void configureResource(ResourceBuilder builder) {
            // A new chooser is created on each call.
            FolderChooser chooser = new FolderChooser();
            int ret = chooser.showOpenDialog(WebResourceWorkspace.this);
            if (ret != JFileChooser.APPROVE_OPTION) {
                // Canceling stops creation before any prototype is built.
                canceled = true;
            } else {
                File file = chooser.getSelectedFile();
                selectedFile = file;
                try {
                    JsonObject prototype = new JsonObject();
                    prototype.addProperty("resource-type", "mounted-folder-resource");
                    // For example, picking "/srv/www" stores "/srv/www" and names the resource
                    // "www".
                    prototype.addProperty("folder-path", file.getPath());
                    addPrototype(builder, prototype);
                } catch (Exception ex) {
                    // The error is shown and no prototype is written.
                    ErrorUtil.showError(ex);
                }
            }
        }

        @Override
        protected String newResourceName() {
            // Takes the last part of the picked folder's path as the resource name.
            if (selectedFile != null) {
                // Picking a filesystem root gives an empty name, so "MountedResource" is used
                // instead.
                return TypeUtilities.isNullOrEmpty(selectedFile.getName()) ? "MountedResource" : selectedFile.getName();
            }
            // Used when no folder has been picked.
            return "MountedResource";
        }
    }

    //
    // Resource Creation
    //

    // Writes the prototype as the resource config and sets the resource scope.
    private static void addPrototype(ResourceBuilder builder, JsonObject prototype) {
        // Every new resource goes through here, so all of them get application scope 1 and a
        // config.json. Any data a caller put earlier, such as file.bin, is kept.
        builder
                .setApplicationScope(1)
                .putData("config.json", WebDevModule.GSON.toJson(prototype));
    }

    /**
     * Shared by the welcome-panel builder and NewTextResourceAction.
     */
    private static final Consumer<ResourceBuilder> newTextResource = builder -> {
        // Only the type and content type are set. The text itself is left for TextResourceEditor
        // to fill in.
        JsonObject prototype = new JsonObject();
        prototype.addProperty("resource-type", "text-resource");
        // Defaults to text/html, in line with the default name "newfile.html".
        prototype.addProperty("content-type", "text/html");
        // Goes through the same addPrototype as every other creator, so scope and config.json
        // match.
        addPrototype(builder, prototype);
    };

    /**
     * Static, like NewPythonResourceAction, because it only needs the shared consumer.
     */
    private static class NewTextResourceAction extends NewResourceAction {
        NewTextResourceAction(TabbedResourceWorkspace workspace, ResourceFolderNode folder) {
            // Reuses newTextResource, so the popup and the welcome panel create identical text
            // resources.
            super(workspace, folder, newTextResource);
            putValue(Action.NAME, BundleUtil.i18n("webdev.text.new"));
            putValue(Action.SMALL_ICON, SvgIconUtil.getIcon(this.getClass(), "text-resource"));
        }

        @Override
        protected String newResourceName() {
            // Every new text resource is offered the name "newfile.html".
            return "newfile.html";
        }
    }

    /**
     * Tree node for the workspace root and for each folder.
     */
    private static class WebDevResourceNode extends ResourceFolderNode {
        WebDevResourceNode(DesignerContext context, TabbedResourceWorkspace workspace) {
            // Root form, used only by createRootNavTreeNode.
            super(context, workspace, true);
        }

        /**
         * Folder form, built by createChildNode for each folder resource.
         */
        WebDevResourceNode(DesignerContext context, TabbedResourceWorkspace workspace, Resource resource) {
            super(context, workspace, resource);
        }

        /**
         * Folders get another WebDevResourceNode so the tree recurses. Every other resource
         * becomes a leaf WebDevNode.
         */
        @Override
        protected AbstractNavTreeNode createChildNode(Resource resource) {
            // Folders and non-folder resources are told apart only by isFolder.
            if (resource.isFolder()) {
                // Passes the resource on, so the new node uses the folder constructor.
                return new WebDevResourceNode(context, workspace, resource);
            } else {
                // Non-folder resources become WebDevNode leaves, so they get no children of their
                // own.
                return new WebDevNode(context, workspace, resource);
            }
        }
    }

    /**
     * Called by the workspace to get the top of its navigation tree.
     */
    @Override
    protected AbstractNavTreeNode createRootNavTreeNode() {
        // A new root node is built on each call, and its children come from createChildNode.
        return new WebDevResourceNode(context, this);
    }
}
