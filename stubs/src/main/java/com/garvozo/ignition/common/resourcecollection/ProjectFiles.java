// Stand-in for the host platform's project storage (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Reads and writes resources in a project folder: &lt;project&gt;/&lt;moduleId&gt;/&lt;typeId&gt;/&lt;path&gt;/
 * holds one file per data key; a directory holding only directories is a folder.
 */
public final class ProjectFiles {

    private ProjectFiles() {
    }

    public static Path folderOf(Path projectFolder, ResourcePath path) {
        Path dir = projectFolder.resolve(path.getResourceType().moduleId()).resolve(path.getResourceType().typeId());
        for (String part : path.getPath().getParts()) {
            dir = dir.resolve(part);
        }
        return dir;
    }

    public static Optional<Resource> read(Path projectFolder, String projectName, ResourcePath path) {
        Path dir = folderOf(projectFolder, path);
        if (path.isResourceTypeFolder() || !Files.isDirectory(dir)) {
            return Optional.empty();
        }
        Map<String, ImmutableBytes> data = new TreeMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    data.put(file.getFileName().toString(), ImmutableBytes.fromFile(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Optional.of(new Resource(projectName, path, data, data.isEmpty(), 1));
    }

    /**
     * Every resource and folder of the type, parents before children.
     */
    public static List<Resource> readAll(Path projectFolder, String projectName, ResourceType type) {
        Path root = folderOf(projectFolder, type.rootPath());
        List<Resource> resources = new ArrayList<>();
        if (!Files.isDirectory(root)) {
            return resources;
        }
        try (Stream<Path> dirs = Files.walk(root)) {
            dirs.filter(d -> Files.isDirectory(d) && !d.equals(root)).sorted().forEach(d -> {
                String rel = root.relativize(d).toString().replace('\\', '/');
                read(projectFolder, projectName, new ResourcePath(type, rel)).ifPresent(resources::add);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return resources;
    }

    /**
     * Writes the resource's data keys and removes the files of keys it no longer has.
     */
    public static void write(Path projectFolder, Resource resource) throws IOException {
        Path dir = folderOf(projectFolder, resource.getResourcePath());
        Files.createDirectories(dir);
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && !resource.getDataKeys().contains(file.getFileName().toString())) {
                    Files.delete(file);
                }
            }
        }
        for (String key : resource.getDataKeys()) {
            Files.write(dir.resolve(key), resource.getData(key).orElseThrow().getBytes());
        }
    }

    public static void delete(Path projectFolder, ResourcePath path) throws IOException {
        Path dir = folderOf(projectFolder, path);
        if (Files.exists(dir)) {
            try (Stream<Path> all = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
