// Stand-in for the host platform's gateway project manager (see README, stubs/).
package com.garvozo.ignition.gateway.project;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.project.GlobalProps;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionChangeEvent;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionListener;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.resourcecollection.ResourceFilter;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The projects of the data folder, one folder each under &lt;data&gt;/projects. A poll about once a
 * second compares every file's size and modification time and tells the listeners which projects
 * were added, changed or deleted.
 */
public class ProjectManager {

    private static final LoggerEx LOG = LogUtil.getLogger("Gateway.ProjectManager");
    private static final long POLL_MILLIS = 1000;

    private final Path projectsDir;
    private final List<ResourceCollectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ScriptManager> scriptManagers = new ConcurrentHashMap<>();
    private Map<String, List<String>> snapshot = Map.of();
    private ScheduledExecutorService poller;

    public ProjectManager(Path projectsDir) {
        this.projectsDir = projectsDir;
    }

    /**
     * The names of the project folders, sorted.
     */
    public List<String> getNames() {
        if (!Files.isDirectory(projectsDir)) {
            return List.of();
        }
        try (Stream<Path> dirs = Files.list(projectsDir)) {
            return dirs.filter(Files::isDirectory).map(d -> d.getFileName().toString()).sorted().toList();
        } catch (IOException e) {
            LOG.warn("Unable to list " + projectsDir, e);
            return List.of();
        }
    }

    /**
     * The project of exactly that name. The stand-in's projects have one scope, so every scope
     * finds the same project.
     */
    public Optional<RuntimeResourceCollection> find(String name, int scope) {
        return getNames().contains(name)
            ? Optional.of(new RuntimeResourceCollection(name, projectsDir.resolve(name)))
            : Optional.empty();
    }

    /**
     * As find(name, scope); resources are read from disk on each lookup, whatever the filter.
     */
    public Optional<RuntimeResourceCollection> find(String name, ResourceFilter filter) {
        return find(name, 0);
    }

    /**
     * The settings in project.json, "" for each one missing. The name matches ignoring case.
     */
    public GlobalProps getProjectProps(String name) throws ResourceCollectionNotFoundException {
        String project = getNames().stream().filter(n -> n.equalsIgnoreCase(name)).findFirst()
            .orElseThrow(() -> new ResourceCollectionNotFoundException(name));
        Path file = projectsDir.resolve(project).resolve("project.json");
        JsonObject json = new JsonObject();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                LOG.warn("Unable to read " + file, e);
            }
        }
        return new GlobalProps(
            JsonUtilities.readString(json, "authProfile", ""),
            JsonUtilities.readString(json, "defaultDatasource", ""),
            JsonUtilities.readString(json, "defaultTagProvider", ""));
    }

    /**
     * The project's own script manager, or null when there is no such project.
     */
    public ScriptManager getProjectScriptManager(String name) {
        if (!getNames().contains(name)) {
            return null;
        }
        return scriptManagers.computeIfAbsent(name, n -> new ScriptManager());
    }

    public void addListener(ResourceCollectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ResourceCollectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the current state of the projects, then polls for changes.
     */
    public synchronized void startPolling() {
        snapshot = readSnapshot();
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "project-poll");
            thread.setDaemon(true);
            return thread;
        });
        poller.scheduleWithFixedDelay(this::poll, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    private void poll() {
        Map<String, List<String>> now;
        try {
            now = readSnapshot();
        } catch (RuntimeException e) {
            // a file went away while it was read: try again on the next poll
            LOG.debug("Project poll failed", e);
            return;
        }
        Map<String, List<String>> before = snapshot;
        snapshot = now;
        before.forEach((name, files) -> {
            if (!now.containsKey(name)) {
                scriptManagers.remove(name);
                fire(name, l -> l.collectionDeleted(new ResourceCollectionChangeEvent(name)));
            } else if (!Objects.equals(files, now.get(name))) {
                fire(name, l -> l.collectionUpdated(new ResourceCollectionChangeEvent(name)));
            }
        });
        now.keySet().stream().filter(name -> !before.containsKey(name))
            .forEach(name -> fire(name, l -> l.collectionAdded(new ResourceCollectionChangeEvent(name))));
    }

    private void fire(String name, Consumer<ResourceCollectionListener> call) {
        LOG.debugf("Project %s changed", name);
        for (ResourceCollectionListener listener : listeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException e) {
                LOG.error("Project listener failed", e);
            }
        }
    }

    /**
     * Per project, one "path size time" line for each file and folder in it.
     */
    private Map<String, List<String>> readSnapshot() {
        Map<String, List<String>> result = new HashMap<>();
        for (String name : getNames()) {
            Path root = projectsDir.resolve(name);
            List<String> files = new ArrayList<>();
            try (Stream<Path> all = Files.walk(root)) {
                for (Path p : (Iterable<Path>) all.sorted()::iterator) {
                    files.add(root.relativize(p) + " " + Files.size(p) + " " + Files.getLastModifiedTime(p));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            result.put(name, files);
        }
        return result;
    }
}
