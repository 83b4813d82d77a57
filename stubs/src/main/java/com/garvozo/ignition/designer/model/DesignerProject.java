// Stand-in for the host platform's designer project (see README, stubs/).
package com.garvozo.ignition.designer.model;

import com.garvozo.ignition.common.resourcecollection.ProjectFiles;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * The project open in the designer, &lt;data&gt;/projects/&lt;name&gt;. Changes (created, modified,
 * renamed and deleted resources) are kept in memory over the saved resources on disk until save()
 * writes them through ProjectFiles. Listeners hear of every change.
 */
public class DesignerProject {

    private final String name;
    private final Path folder;
    private final Map<ResourcePath, Resource> changed = new LinkedHashMap<>();
    private final Set<ResourcePath> deleted = new LinkedHashSet<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public DesignerProject(String name, Path folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public Path getFolder() {
        return folder;
    }

    /**
     * This stand-in has no inherited resources: every resource is the project's own.
     */
    public boolean isLocal(ResourcePath path) {
        return true;
    }

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        listeners.forEach(Runnable::run);
    }

    private boolean isDeleted(ResourcePath path) {
        if (changed.containsKey(path)) {
            return false;
        }
        for (ResourcePath d : deleted) {
            if (isSelfOrDescendant(path, d)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSelfOrDescendant(ResourcePath path, ResourcePath ancestor) {
        return path.getResourceType().equals(ancestor.getResourceType())
            && (path.getFolderPath().equals(ancestor.getFolderPath())
            || ancestor.isResourceTypeFolder()
            || path.getFolderPath().startsWith(ancestor.getFolderPath() + "/"));
    }

    public Optional<Resource> getResource(ResourcePath path) {
        if (changed.containsKey(path)) {
            return Optional.of(changed.get(path));
        }
        return isDeleted(path) ? Optional.empty() : ProjectFiles.read(folder, name, path);
    }

    /**
     * Every resource and folder of the type, as they are in the designer, parents before children.
     */
    public List<Resource> getResourcesOfType(ResourceType type) {
        Map<String, Resource> all = new TreeMap<>();
        for (Resource r : ProjectFiles.readAll(folder, name, type)) {
            if (!isDeleted(r.getResourcePath())) {
                all.put(r.getResourcePath().getFolderPath(), r);
            }
        }
        changed.forEach((path, r) -> {
            if (path.getResourceType().equals(type)) {
                all.put(path.getFolderPath(), r);
            }
        });
        return new ArrayList<>(all.values());
    }

    /**
     * The direct children of a folder, folders first, then by name.
     */
    public List<Resource> getChildren(ResourcePath parent) {
        return getResourcesOfType(parent.getResourceType()).stream()
            .filter(r -> r.getResourcePath().getParent().equals(parent) && !r.getResourcePath().equals(parent))
            .sorted(Comparator.comparing((Resource r) -> !r.isFolder())
                .thenComparing(r -> r.getResourcePath().getName().toLowerCase()))
            .toList();
    }

    /**
     * The path in the folder for the name, with a number added before its extension when taken.
     */
    public ResourcePath uniquePath(ResourcePath parent, String wanted) {
        ResourcePath path = parent.getChild(wanted);
        int dot = wanted.lastIndexOf('.');
        String base = dot > 0 ? wanted.substring(0, dot) : wanted;
        String ext = dot > 0 ? wanted.substring(dot) : "";
        for (int n = 1; getResource(path).isPresent(); n++) {
            path = parent.getChild(base + n + ext);
        }
        return path;
    }

    public void createOrModify(Resource resource) {
        changed.put(resource.getResourcePath(), resource);
        deleted.remove(resource.getResourcePath());
        fireChanged();
    }

    /**
     * Deletes the resource or folder and everything under it.
     */
    public void deleteResource(ResourcePath path) {
        changed.keySet().removeIf(p -> isSelfOrDescendant(p, path));
        deleted.add(path);
        fireChanged();
    }

    /**
     * Moves the resource or folder, with everything under it, to a new name in the same folder.
     *
     * @throws IllegalArgumentException when the new name is taken
     */
    public void renameResource(ResourcePath path, String newName) {
        ResourcePath target = path.getParent().getChild(newName);
        if (getResource(target).isPresent()) {
            throw new IllegalArgumentException("\"" + newName + "\" already exists.");
        }
        List<Resource> moving = getResourcesOfType(path.getResourceType()).stream()
            .filter(r -> isSelfOrDescendant(r.getResourcePath(), path))
            .toList();
        changed.keySet().removeIf(p -> isSelfOrDescendant(p, path));
        deleted.add(path);
        for (Resource r : moving) {
            String rest = r.getResourcePath().getFolderPath().substring(path.getFolderPath().length());
            ResourcePath moved = new ResourcePath(path.getResourceType(), target.getFolderPath() + rest);
            changed.put(moved, r.copy(b -> b.setResourcePath(moved)));
        }
        fireChanged();
    }

    public boolean isDirty() {
        return !changed.isEmpty() || !deleted.isEmpty();
    }

    /**
     * When the resource was last saved, from its files on disk; empty while it has unsaved changes.
     */
    public Optional<Instant> getLastModified(ResourcePath path) {
        if (changed.containsKey(path)) {
            return Optional.empty();
        }
        Path dir = ProjectFiles.folderOf(folder, path);
        try (Stream<Path> files = Files.list(dir)) {
            FileTime latest = Files.getLastModifiedTime(dir);
            for (Path f : (Iterable<Path>) files::iterator) {
                FileTime t = Files.getLastModifiedTime(f);
                latest = t.compareTo(latest) > 0 ? t : latest;
            }
            return Optional.of(latest.toInstant());
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes every change to disk: deleted and renamed-away resources are removed, the others
     * written.
     *
     * @return the number of resources written or removed
     */
    public int save() throws IOException {
        int count = deleted.size() + changed.size();
        for (ResourcePath path : deleted) {
            ProjectFiles.delete(folder, path);
        }
        deleted.clear();
        for (Resource resource : changed.values()) {
            ProjectFiles.write(folder, resource);
        }
        changed.clear();
        fireChanged();
        return count;
    }

    /**
     * True when both resources hold the same data keys with the same bytes.
     */
    public static boolean sameData(Resource a, Resource b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.isFolder() != b.isFolder() || !a.getDataKeys().equals(b.getDataKeys())) {
            return false;
        }
        return a.getDataKeys().stream().allMatch(k -> a.getData(k).equals(b.getData(k)));
    }
}
