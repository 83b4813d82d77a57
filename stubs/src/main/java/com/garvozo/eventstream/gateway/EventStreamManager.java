// Stand-in for the Event Stream module's gateway manager (see README, stubs/).
package com.garvozo.eventstream.gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvozo.eventstream.gateway.api.EventStreamContext;
import com.garvozo.eventstream.gateway.api.EventStreamSource;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionChangeEvent;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionListener;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.project.ProjectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the event streams of the gateway's projects. A stream is the config.json of a folder
 * &lt;project&gt;/com.garvozo.eventstream/&lt;path&gt;/: {"source": {"type": "…", "config": {…}}}.
 * Each stream whose source type has a registered factory gets a source, started with a
 * subscriber that logs each event; a project's streams restart when it changes.
 */
public final class EventStreamManager implements ResourceCollectionListener {

    public static final String MODULE_ID = "com.garvozo.eventstream";

    /**
     * Streams sit right in the module's folder of a project, with no type folder between.
     */
    private static final ResourceType STREAMS = new ResourceType(MODULE_ID, "");

    private static final LoggerEx LOG = LogUtil.getLogger("EventStream");

    private final SourceRegistry sourceRegistry = new SourceRegistry();
    private final Map<String, List<EventStreamSource>> running = new HashMap<>();
    private ProjectManager projectManager;

    /**
     * The manager of the loaded Event Stream module.
     */
    public static EventStreamManager get(GatewayContext context) {
        return ((EventStreamGatewayHook) context.getModule(MODULE_ID)).getManager();
    }

    public SourceRegistry getSourceRegistry() {
        return sourceRegistry;
    }

    /**
     * Starts every project's streams and follows project changes.
     */
    synchronized void startup(ProjectManager projects) {
        this.projectManager = projects;
        projects.getNames().forEach(this::startProject);
        projects.addListener(this);
    }

    synchronized void shutdown() {
        if (projectManager != null) {
            projectManager.removeListener(this);
        }
        List.copyOf(running.keySet()).forEach(this::stopProject);
    }

    @Override
    public synchronized void collectionAdded(ResourceCollectionChangeEvent event) {
        startProject(event.getName());
    }

    @Override
    public synchronized void collectionDeleted(ResourceCollectionChangeEvent event) {
        stopProject(event.getName());
    }

    @Override
    public synchronized void collectionUpdated(ResourceCollectionChangeEvent event) {
        stopProject(event.getName());
        startProject(event.getName());
    }

    private void startProject(String project) {
        RuntimeResourceCollection collection = projectManager.find(project, 0).orElse(null);
        if (collection == null) {
            return;
        }
        List<EventStreamSource> sources = new ArrayList<>();
        for (Resource resource : collection.getResourcesOfType(STREAMS)) {
            String path = resource.getResourcePath().getFolderPath();
            try {
                resource.getData("config.json").map(c -> start(project, path, c.getBytesAsString()))
                    .ifPresent(sources::add);
            } catch (RuntimeException e) {
                LOG.error("Unable to start event stream " + project + "/" + path, e);
            }
        }
        running.put(project, sources);
    }

    /**
     * The started source of one stream, or null when no factory makes its source type.
     */
    private EventStreamSource start(String project, String path, String configText) {
        JsonObject config = JsonParser.parseString(configText).getAsJsonObject();
        String type = JsonUtilities.readString(config, "source.type", "");
        EventStreamSource.Factory factory = sourceRegistry.factories.get(type);
        if (factory == null) {
            LOG.warnf("Event stream %s/%s: no source of type '%s'", project, path, type);
            return null;
        }
        EventStreamSource source = factory.create(new EventStreamContext(project, path),
            JsonUtilities.readObject(config, "source.config").orElse(null));
        source.onStartup(event -> LOG.infof("Event on %s/%s: payload=%s metadata=%s",
            project, path, event.getDataAsText(), event.getMetadata()));
        LOG.infof("Event stream %s/%s started", project, path);
        return source;
    }

    private void stopProject(String project) {
        List<EventStreamSource> sources = running.remove(project);
        if (sources != null) {
            sources.forEach(EventStreamSource::onShutdown);
        }
    }

    /**
     * The source factories, by source type.
     */
    public static final class SourceRegistry {
        private final Map<String, EventStreamSource.Factory> factories = new ConcurrentHashMap<>();

        public void register(EventStreamSource.Factory factory) {
            factories.put(factory.getDescriptor().type(), factory);
        }
    }
}
