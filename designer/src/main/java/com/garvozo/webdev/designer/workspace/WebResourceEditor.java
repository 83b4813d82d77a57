package com.garvozo.webdev.designer.workspace;

import com.google.common.collect.ImmutableSet;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.util.ResourceUtil;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.tabbedworkspace.ResourceEditor;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;
import com.garvozo.webdev.common.MethodObject;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.common.resources.ResourceUtils;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Tab editor that shows the child editor matching the config's "resource-type" and saves the
 * resources as config.json.
 */
public class WebResourceEditor extends ResourceEditor<JsonObject> implements Locatable {

    private WebDevResourceEditor editor;

    WebResourceEditor(TabbedResourceWorkspace workspace, ResourcePath id) {
        super(workspace, id);
    }

    /**
     * Builds the child editor that matches the resource type of the config.
     *
     * @param config the object that was created during the {@link #deserialize(Resource)} call.
     */
    @Override
    protected void init(JsonObject config) {
        // A config without "resource-type" gives "", which falls to the default branch and shows
        // EmptyEditor.
        String resourceType = getResourceType(config);

        // Clears the child editor from any earlier init, so the panel never holds two.
        removeAll();
        setLayout(new MigLayout("fill, ins 0"));

        switch (resourceType) {
            case "file-resource" -> editor = new FileResourceEditor((TabbedResourceWorkspace) workspace, resourcePath, config);
            case "text-resource" -> editor = new TextResourceEditor(config);
            case "python-resource" -> editor = new PythonResourceEditor(config);
            case "mounted-folder-resource" -> editor = new MountedFolderResourceEditor(config);
            default -> editor = new EmptyEditor(config);
        }

        // Every WebDevResourceEditor built above must also be a JComponent, or this cast throws
        // ClassCastException.
        add((JComponent) editor, "push, grow");
    }

    /**
     * @return the config object ready to be serialized
     */
    @Override
    protected JsonObject getObjectForSave() {
        return editor.getConfig();
    }

    /**
     * Placeholder editor shown for an unknown resource type.
     */
    private static class EmptyEditor extends JPanel implements WebDevResourceEditor {

        JsonObject config;
        JLabel label;

        EmptyEditor(JsonObject config) {
            super(new MigLayout("fill"));
            this.label = new JLabel();
            this.config = config;
            label.setText("Unknown resource type: " + config.get("resource-type"));
            add(label, "push, ax 50%, ay 50%");
        }

        @Override
        public JsonObject getConfig() {
            return config;
        }
    }

    @Override
    public void locate(Location location) {
        Locatable.forward(editor, location);
    }

    /**
     * How the child editor interacts with this editor when saving.
     */
    @FunctionalInterface
    public interface WebDevResourceEditor {

        JsonObject getConfig();

        default void beforeSave(ResourceBuilder builder, JsonObject config) {}
    }

    //
    // Serialization
    //

    /**
     * Reads the editor config from the resource.
     *
     * @param resource The inbound resource
     * @return A new instance of the config with the critical information
     * @throws Exception in case of deserialization problem.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected JsonObject deserialize(Resource resource) throws Exception {
        // A non-null result means the resource holds the older property-set encoding. It is
        // converted and config.json is never read.
        PropertySet oldValues = ResourceUtil.decodeOrNull(
                resource,
                context.createDeserializer(),
                PropertySet.class
        );

        if (oldValues != null) {
            return ResourceUtils.configFromPropertySet(oldValues);
        }

        ImmutableSet<String> dataKeys = resource.getDataKeys();

        // With no config.json an empty object is returned, which has no resource-type and so opens
        // EmptyEditor.
        ImmutableBytes jsonBytes = resource.getData("config.json").orElse(null);
        if (jsonBytes != null) {
            JsonObject config = WebDevModule.GSON.fromJson(jsonBytes.getBytesAsReader(), JsonObject.class);

            if ("python-resource".equals(getResourceType(config))) {
                // The script for each method is stored under its own data key. Where that key
                // exists, its text replaces the code read from the config. A method missing from
                // the config starts from an empty object.
                for (String method : PythonResource.METHODS) {
                    // this deserializes based on what is in the config file
                    MethodObject methodObject =
                            WebDevModule.GSON.fromJson(
                                    JsonUtilities.readObject(config, method).orElse(new JsonObject()),
                                    MethodObject.class);

                    if (dataKeys.contains(PythonResource.getDataKey(method))) {
                        // convert to text
                        ImmutableBytes data =
                                resource.getData(PythonResource.getDataKey(method)).orElse(ImmutableBytes.EMPTY);
                        String decoded = data.getBytesAsString();
                        methodObject.code = PythonResource.maybeRemoveDef(decoded);
                    }

                    // Writes the merged method back, so the editor and the next save both see the
                    // stored script.
                    config.add(method, WebDevModule.GSON.toJsonTree(methodObject));
                }
            }

            return config;
        }

        return new JsonObject();
    }

    // Removes the old binary data from the resource, lets the child editor adjust the resource,
    // then writes the config.
    @Override
    @SuppressWarnings("deprecation")
    protected void serializeResource(ResourceBuilder builder, JsonObject config) {
        // get rid of old serialized data
        builder.removeData("data.bin");

        // The child editor runs after the old data is removed and before config.json is written.
        // Any change it makes to the builder or to config is therefore kept in the save.
        editor.beforeSave(builder, config);

        builder.putData("config.json", WebDevModule.GSON.toJson(config));
    }

    @Nonnull
    private static String getResourceType(JsonObject config) {
        // Defaults to "" and never returns null, because switching on a null String throws
        // NullPointerException.
        return JsonUtilities.readString(config, "resource-type", "");
    }
}
