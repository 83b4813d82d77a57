/*
 * Starts a real designer through DesignerLauncher on a temporary data folder with project
 * "MyProject" and gives tests ways to reach into it. start registers the WebDev hook, and the
 * Event Stream hook when asked, then keeps the context and the first resource workspace. write,
 * read and config work on files under the project folder; node reloads the nav tree before
 * searching it, so it sees files written after start. find and button walk Swing component trees,
 * including the items of menus.
 */
package com.garvozo.webdev.designer;

import com.garvozo.eventstream.designer.EventStreamDesignerHook;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.gson.JsonParser;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.DesignerLauncher;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.designer.workspace.WebResourceWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * A designer started on a data folder with project "MyProject", as the launcher starts it, and
 * helpers to write resources and find the components a user would use.
 */
final class Fixture {

    static final String PROJECT = "MyProject";

    final Path data;
    DesignerContext context;
    WebResourceWorkspace workspace;

    Fixture(Path data) {
        this.data = data;
    }

    /**
     * Starts the designer on the data folder, with or without the Event Stream module.
     */
    Fixture start(boolean withEventStream) throws Exception {
        // A LinkedHashMap keeps the registration order, with the Event Stream hook, when wanted,
        // ahead of WebDev.
        Map<String, String> modules = new LinkedHashMap<>();
        if (withEventStream) {
            modules.put("com.garvozo.eventstream", EventStreamDesignerHook.class.getName());
        }
        modules.put(WebDevModule.MODULE_ID, DesignerHook.class.getName());
        context = DesignerLauncher.start(data, PROJECT, modules);
        // Index 0 is cast to the WebDev workspace, so any other first workspace fails here with a
        // ClassCastException.
        workspace = (WebResourceWorkspace) context.getResourceWorkspaces().get(0);
        return this;
    }

    static ResourcePath path(String path) {
        // Every helper path is a WebDev resource path.
        return new ResourcePath(WebDevModule.RESOURCE_TYPE, path);
    }

    /**
     * A file of a resource folder, or of the project when the name starts with "/".
     */
    Path file(String resource, String name) {
        // For example, ("site/page", "config.json") gives
        // data/projects/MyProject/com.garvozo.webdev/resources/site/page/config.json, while
        // ("/com.garvozo.eventstream/in/orders", "config.json") gives
        // data/projects/MyProject/com.garvozo.eventstream/in/orders/config.json.
        Path project = data.resolve("projects").resolve(PROJECT);
        return resource.startsWith("/") ? project.resolve(resource.substring(1)).resolve(name)
            : project.resolve("com.garvozo.webdev/resources").resolve(resource).resolve(name);
    }

    void write(String resource, String name, String text) throws IOException {
        // Creates the resource folder first so that a brand-new resource can be written.
        Files.createDirectories(file(resource, name).getParent());
        Files.writeString(file(resource, name), text);
    }

    String read(String resource, String name) throws IOException {
        return Files.readString(file(resource, name));
    }

    JsonObject config(String resource) throws IOException {
        // Throws if config.json is not a JSON object.
        return JsonParser.parseString(read(resource, "config.json")).getAsJsonObject();
    }

    /**
     * The nav tree node of the path, the tree reloaded from the project first.
     */
    AbstractResourceNavTreeNode node(String path) {
        AbstractNavTreeNode root = workspace.getRootNode();
        // Reloading makes resources written to disk since start appear as nodes.
        root.reload();
        // The depth-first enumeration includes the root itself.
        for (Object n : Collections.list(root.depthFirstEnumeration())) {
            // Compares with path(path), so only WebDev resource nodes can match.
            if (n instanceof AbstractResourceNavTreeNode node && node.getResourcePath().equals(path(path))) {
                return node;
            }
        }
        // A missing node fails the calling test instead of returning null.
        throw new AssertionError("No node " + path);
    }

    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked before its children, so matches come in pre-order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // A JMenu keeps its items in its popup, not among its own components, so getMenuComponents
        // is needed to reach them.
        Component[] children = root instanceof JMenu menu ? menu.getMenuComponents()
            : root instanceof Container c ? c.getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(find(child, type));
        }
        return found;
    }

    static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
        // Returns the first match by exact text, or fails the test when there is none.
        return find(root, type).stream().filter(b -> text.equals(b.getText())).findFirst()
            .orElseThrow(() -> new AssertionError("No " + text));
    }
}
