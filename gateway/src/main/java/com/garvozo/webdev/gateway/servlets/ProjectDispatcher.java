package com.garvozo.webdev.gateway.servlets;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.common.util.ResourceUtil;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.webdev.common.LegacyProperties;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.common.resources.ResourceUtils;
import com.garvozo.webdev.gateway.handlers.BaseHandler;
import com.garvozo.webdev.gateway.handlers.ErrorMessageHandler;
import com.garvozo.webdev.gateway.handlers.FileResourceHandler;
import com.garvozo.webdev.gateway.handlers.MountedFolderResourceHandler;
import com.garvozo.webdev.gateway.handlers.ProjectNotFoundHandler;
import com.garvozo.webdev.gateway.handlers.PythonResourceHandler;
import com.garvozo.webdev.gateway.handlers.ResourceNotFoundHandler;
import com.garvozo.webdev.gateway.handlers.TextResourceHandler;

import jakarta.servlet.ServletException;

import java.util.concurrent.ExecutionException;

import org.jspecify.annotations.NonNull;

/**
 * Serves one project: it resolves request paths to handlers and caches each handler per
 * PathParser, so a path is resolved again only after its handler is dropped.
 */
class ProjectDispatcher {
    private final WebDevDispatch webDevDispatch;
    private final String projectName;

    //
    //  So, a quick overview of the dispatch process.
    //  /webdev/ProjectName/resource/path
    //
    //  First, the PathParser class splits the request into the ProjectName and
    //  the resource portion, "resource/path".
    //
    //  Next we get the ProjectDispatcher for this project - either from the
    //  cache, or we create a new one and cache it.
    //  Next, we call get(path) on the ProjectDispatcher, passing in the PathParser.
    //
    //  When loading a handler, we first search for a resource.  This is to handle things
    //  like resources that have additional "resource" path information that
    //  should be handed off to the resource.
    //
    //  Once we find a resource, we call route(path, resourcePath, searchPath, resource)
    //  This will create a handler (if we don't already have one) and pass in some
    //  of the path information.
    //
    //
    private static final LoggerEx LOG = LogUtil.getLogger("WebDev.Dispatch");

    ProjectDispatcher(WebDevDispatch webDevDispatch, String name) {
        this.webDevDispatch = webDevDispatch;
        this.projectName = name;
    }

    /**
     * Keyed by the PathParser record, whose equality covers project and resource. Results stay
     * cached, including not-found and error handlers, until WebDevDispatch drops this dispatcher
     * or, past 1000 paths, the least recently used ones are evicted.
     */
    private final LoadingCache<PathParser, BaseHandler> cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<PathParser, BaseHandler>() {
                @Override
                public @NonNull BaseHandler load(@NonNull PathParser path) {
                    //    PathParser path:  resource/path
                    //    Here we need to search for resources by searching
                    //    "resource/path"
                    //    "resource"

                    RuntimeResourceCollection project;
                    // Any failure here becomes a ProjectNotFoundHandler, whether the project is
                    // absent or fails validation.
                    try {
                        project = webDevDispatch.getContext()
                                .getProjectManager()
                                .find(projectName, 1)
                                .orElseThrow(() -> new ResourceCollectionNotFoundException(projectName))
                                .validateOrThrow();
                    } catch (Exception e) {
                        return new ProjectNotFoundHandler(projectName);
                    }

                    String resourcePath;

                    // A root request such as "/webdev/Proj/" is served from the "index.html"
                    // resource.
                    if (path.isRootPath()) {
                        resourcePath = "index.html";
                    } else {
                        resourcePath = path.getResource();
                    }

                    String searchPath = resourcePath;

                    Resource resource = project.getResource(
                            new ResourceId(projectName, WebDevModule.RESOURCE_TYPE, searchPath))
                            .orElse(null);

                    // Walks up one segment at a time until a resource exists: "api/users/42" tries
                    // "api/users/42", then "api/users", then "api". It stops once no '/' is left.
                    while (resource == null && searchPath.indexOf('/') != -1) {
                        searchPath = searchPath.substring(0, searchPath.lastIndexOf('/'));
                        resource = project.getResource(
                                        new ResourceId(projectName, WebDevModule.RESOURCE_TYPE, searchPath))
                                .orElse(null);
                    }

                    if (resource != null) {
                        return route(path, resourcePath, searchPath, resource);
                    } else {
                        return new ResourceNotFoundHandler(path);
                    }
                }
            });


    private @NonNull BaseHandler route(@NonNull PathParser path, String resourcePath, String searchPath, Resource resource) {
        // The unmatched tail keeps its leading slash: resourcePath "api/users/42" with searchPath
        // "api" gives "/users/42", and an exact match gives "".
        String remainingPath = resourcePath.substring(searchPath.length());

        ImmutableSet<String> dataKeys = resource.getDataKeys();

        JsonObject config;

        /*
         * Handle both the case where we have a data.bin and a bunch of files,
         * as well as where we have a config.json
         */
        PropertySet ps = null;

        try {
            // There is a hybrid case here, where we might have a data.bin as well as many others.
            // We start by handling the "legacy" case where we have a data.bin file.
            if (dataKeys.contains("data.bin")) {
                XMLDeserializer deser = webDevDispatch.getContext().createDeserializer();
                ps = ResourceUtil.decodeOrNull(resource, deser, PropertySet.class);
                if (ps == null) {
                    return new ErrorMessageHandler(String.format("No data found for resource '%s'", resourcePath));
                }
                config = ResourceUtils.configFromPropertySet(ps);
            } else {
                // Without config.json the reader is empty, so Gson returns null and the check
                // below reports no data.
                ImmutableBytes json = resource.getData("config.json").orElse(ImmutableBytes.EMPTY);
                config = WebDevModule.GSON.fromJson(
                    json.getBytesAsReader(),
                    JsonObject.class
                );
            }
        } catch (Exception ex) {
            LOG.error("Deserializing resource failed.", ex);
            return new ErrorMessageHandler("Deserializing resource failed: " + ex.getMessage());
        }

        // Catches both a missing config and an empty object "{}".
        if (config == null || config.isEmpty()) {
            return new ErrorMessageHandler(String.format("No data found for resource '%s'", resourcePath));
        }

        // A missing resource-type reads as "" and falls to the default branch.
        String resourceType = JsonUtilities.readString(config, "resource-type", "");

        switch (resourceType) {
            case "file-resource":
                String mimeType = JsonUtilities.readString(
                    config,
                    "content-type",
                    "application/octet-stream"
                );
                byte[] fileData;
                // Legacy bytes default to an empty array. The file.bin lookup yields null when
                // that key is absent.
                if (ps != null) {
                    fileData = ps.getNonNull(LegacyProperties.Bytes, new byte[0]);
                } else {
                    fileData = resource.getData("file.bin")
                                       .map(ImmutableBytes::getBytes)
                                       .orElse(null);
                }

                return new FileResourceHandler(
                    mimeType,
                    fileData
                );

            case "text-resource":
                String text = JsonUtilities.readString(config, "text", "");
                String contentType = JsonUtilities.readString(config, "content-type", "text/plain");

                return new TextResourceHandler(text, contentType);

            case "python-resource":
                // Each data key other than config.json is read as script text. It is stored as
                // "code" on the config object named by PythonResource.getMethodName(k), and keys
                // with no such object in config are skipped.
                for (String k : dataKeys) {
                    if (!k.equals("config.json")) {
                        ImmutableBytes data = resource.getData(k).orElse(ImmutableBytes.EMPTY);
                        JsonUtilities.readObject(config, PythonResource.getMethodName(k))
                            .ifPresent(o ->
                                o.addProperty("code", PythonResource.maybeRemoveDef(data.getBytesAsString()))
                            );
                    }
                }
                return new PythonResourceHandler(
                    webDevDispatch.getContext(),
                    projectName,
                    path,
                    config,
                    remainingPath
                );

            case "mounted-folder-resource":
                // searchPath, the path the resource was found at, is passed alongside the
                // configured folder.
                return new MountedFolderResourceHandler(JsonUtilities.readString(config, "folder-path", ""), searchPath);

            default:
                return new ErrorMessageHandler("Unknown resource factory: " + resourceType);
        }
    }

    /**
     * Only checked loader exceptions arrive as ExecutionException. Unchecked ones surface from
     * Guava as UncheckedExecutionException and are not caught here.
     */
    public BaseHandler get(PathParser path) throws ServletException {
        try {
            return cache.get(path);
        } catch (ExecutionException e) {
            throw new ServletException(e.getCause());
        }
    }
}
