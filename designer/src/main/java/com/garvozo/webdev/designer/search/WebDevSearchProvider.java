/*
 * Lets the Designer's find/replace search and edit WebDev resources. retrieveSearchableObjects
 * creates one deferred cursor per WebDev resource, and each cursor reads that resource's config in
 * initialize, from either the legacy data.bin property set or config.json. It then registers one
 * search object per searchable field, chosen by the config's "resource-type". When a value is
 * replaced, the current project copy of the resource is rebuilt: data.bin is dropped, a per-field
 * ReplaceHandler changes the config the cursor read, and the result is written back as config.json
 * through createOrModify.
 */
package com.garvozo.webdev.designer.search;

import com.google.common.collect.ImmutableSet;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.util.ResourceUtil;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.designer.findreplace.AbstractDeferredCursor;
import com.garvozo.ignition.designer.findreplace.DefaultSearchObject;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.findreplace.SearchObjectAggregator;
import com.garvozo.ignition.designer.findreplace.SearchProvider;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.webdev.common.MethodObject;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.common.resources.ResourceUtils;
import com.garvozo.webdev.designer.workspace.WebResourceWorkspace;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class WebDevSearchProvider implements SearchProvider {
    /**
     * Supplies the project, whose resources are searched and rewritten, and the XML deserializer
     * for legacy configs.
     */
    DesignerContext context;
    /**
     * Used by each search object's locate action to open the matching resource in the editor.
     */
    WebResourceWorkspace workspace;

    public WebDevSearchProvider(DesignerContext context, WebResourceWorkspace workspace) {
        this.context = context;
        this.workspace = workspace;
    }

    @Override
    public String getName() {
        return BundleUtil.i18n("webdev.Search.Name");
    }

    @Override
    public List<Object> getCategories() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasSelectableObjects() {
        return false;
    }

    @Override
    public String selectedObjectsToString(List<Object> objects) {
        return null;
    }

    @Override
    public void selectObjects(SelectedObjectsHandler handler) {

    }

    @Override
    public Iterator<SearchObject> retrieveSearchableObjects(
            Collection<Object> categories, List<Object> searchObjects, TaskProgressListener progress) {

        SearchObjectAggregator aggregator = new SearchObjectAggregator();
        var project = context.getProject();
        assert project != null;
        // Only resources of the WebDev module type are searched; a project without any yields an
        // empty aggregator.
        Collection<Resource> resources = project.getResourcesOfType(WebDevModule.RESOURCE_TYPE);

        for (var resource : resources) {
            // Cursors are only built here; no resource data is read until each cursor's initialize
            // runs.
            aggregator.add(new WebResourceCursor(resource));
        }

        return aggregator;
    }

    @Override
    public void notifySearchClosed() {

    }

    public class WebResourceCursor extends AbstractDeferredCursor {
        /**
         * The resource as it was when the search started; replacements fetch the project's current
         * copy by this resource's path instead.
         */
        final Resource resource;

        WebResourceCursor(Resource resource) {
            this.resource = resource;
        }

        /**
         * Reads the resource config from either the legacy data.bin property set or config.json.
         *
         * @return JsonObject or Optional.empty if deserialization fails.
         */
        private Optional<JsonObject> deserializeConfig() {
            ImmutableSet<String> keys = resource.getDataKeys();
            // data.bin is tested first, so a resource holding both keys is read from the property
            // set and its config.json is ignored.
            if (keys.contains("data.bin")) {
                XMLDeserializer deserializer = context.createDeserializer();
                try {
                    // A null result or any decoding exception both lead to the Optional.empty at
                    // the end.
                    PropertySet ps = ResourceUtil.decodeOrNull(resource, deserializer, PropertySet.class);
                    if (ps != null) {
                        return Optional.of(ResourceUtils.configFromPropertySet(ps));
                    }
                } catch (Exception ignored){
                    // ignored because we fallthrough to unchecked Optional.empty return
                }
            } else if (keys.contains("config.json")) {
                ImmutableBytes jsonBytes = resource.getData("config.json").orElse(null);
                if (jsonBytes != null) {
                    return Optional.of(WebDevModule.GSON.fromJson(jsonBytes.getBytesAsReader(), JsonObject.class));
                }
            }
            return Optional.empty();

        }

        @Override
        protected void initialize() {
            // TODO: is deserializeConfig ever going to come back not present here, do we need to notify users?
            deserializeConfig().ifPresent(config ->  {
                // A missing "resource-type" reads as "" and reaches the default branch, so that
                // resource contributes no search objects.
                String resourceType = JsonUtilities.readString(config, "resource-type", "");
                switch(resourceType) {
                    case "file-resource":
                        // Only the content type of a file resource is searchable, and only when
                        // the key is present; the file bytes themselves are not searched.
                        if (config.has("content-type")) {
                            addSearchObject(config, "Content-Type", JsonUtilities.readString(config,
                                "content-type", "text/plain"),
                            (newString, newConfig, builder) -> newConfig.addProperty("content-type", newString)
                            );
                        }
                        break;
                    case "text-resource":
                        // Text resources always get a Text entry, with "" as its value when the
                        // config has no "text".
                        addSearchObject(config, "Text", JsonUtilities.readString(config, "text", ""),
                            (newString, newConfig, builder) -> newConfig.addProperty("text", newString)
                        );
                        if (config.has("content-type")) {
                            addSearchObject(config, "Content-Type", JsonUtilities.readString(config,
                                "content-type", "text/plain"),
                                (newString, newConfig, builder) -> newConfig.addProperty("content-type", newString)
                            );
                        }
                        break;
                    case "python-resource":
                        // One search object per enabled HTTP method
                        for (String methodName : PythonResource.METHODS) {
                            String dataKey = PythonResource.getDataKey(methodName);
                            // A method is searched only if its JSON object exists and is enabled.
                            // Its code comes from the binary data under the method's data key,
                            // falling back to the inline "code" string, and a method with neither
                            // is skipped.
                            JsonUtilities.readObject(config, methodName).filter(
                                methodObj -> JsonUtilities.readBoolean(methodObj, "enabled", false)
                            ).flatMap(
                                methodObj -> Optional.ofNullable(resource.getData(dataKey)
                                .map(ImmutableBytes::getBytesAsString)
                                .orElseGet(() -> JsonUtilities.readString(methodObj, "code", null)))
                            ).map(PythonResource::maybeRemoveDef).ifPresent(pyCode -> addSearchObject(config, methodName, pyCode,
                                (newCode, newConfig, builder) -> {
                                    // Converts the replacement text into the form stored under the
                                    // method's data key, so the script lives in binary data rather
                                    // than in the JSON.
                                    String code = MethodObject.getCodeToSave(methodName, newCode);
                                    builder.putData(dataKey, code);
                                    // Remove script data from json, it's stored in the binary resource
                                    JsonUtilities.readObject(newConfig, methodName).ifPresent(methodObject -> methodObject.remove("code"));
                                }
                            ));
                        }
                        break;
                    case "mounted-folder-resource":
                        // Mounted folders expose only their "folder-path" setting; an absent path
                        // is searched as "".
                        addSearchObject(config, "Mounted Folder Path", JsonUtilities.readString(config,
                                "folder-path", ""),
                            (newString, newConfig, builder) -> newConfig.addProperty("folder-path", newString)
                        );
                        break;
                    default:
                        break;
                }
            });
        }

        /**
         * Every search object shares oldConfig, the JsonObject this cursor parsed in initialize.
         * For a resource whose folder path is "api/users", the location reads "WebDev/api/users".
         * The value can be edited only when the project reports the resource as local.
         */
        private void addSearchObject(JsonObject oldConfig, String propertyName, String value, ReplaceHandler alteration) {
            var project = context.getProject();
            assert project != null;
            addSearchObject(DefaultSearchObject.newBuilder()
                    .onLocate(() -> workspace.open(resource.getResourcePath()))
                    .setPropertyName(propertyName)
                    .setLocation("WebDev/" + resource.getResourcePath().getFolderPath())
                    .setValue(value)
                    .whenAltered(newString -> {
                        // Dropping data.bin is required. deserializeConfig checks data.bin first,
                        // so leaving it would make the rewritten config.json invisible.
                        // Starts from the project's current copy of the resource, so an earlier
                        // replacement in the same resource is kept.
                        Resource newResource = project.getResource(resource.getResourcePath()).orElse(resource).copy(builder -> {
                            // remove the propertyset and everything under it
                            builder.removeData("data.bin");

                            // The config read at initialize is shared by this resource's search
                            // objects, so each replacement alters it in place and keeps the others.
                            alteration.onReplace(newString, oldConfig, builder);
                            builder.putData("config.json", WebDevModule.GSON.toJson(oldConfig));
                        });
                        // Saves the rebuilt resource into the project, replacing the existing
                        // resource at the same path.
                        project.createOrModify(newResource);
                    })
                    .setMutable(context.getProject().isLocal(resource.getResourcePath())).build());
        }
    }
    /**
     * Applies one replaced value: it receives the new text, the shared config to change in place,
     * and the builder for any binary data that has to be written.
     */
    @FunctionalInterface
    interface ReplaceHandler {
        void onReplace(String s, JsonObject jsonObject, ResourceBuilder builder);
    }
}
