/*
 * Concurrent map from stream paths to HTTP sources, written through the Registry view as sources
 * start and stop and read by the event stream servlet on each request. Registering a path again
 * replaces the earlier source. Unregistering a path removes whichever source currently holds it.
 */
package com.garvozo.webdev.gateway.eventstream;

import com.garvozo.webdev.gateway.servlets.PathParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

public class HttpSourceCollection {

    /**
     * Keys are lowercased PathParser values, so register, unregister and getSource match paths
     * regardless of case.
     */
    private final Map<PathParser, HttpSource> sources = new ConcurrentHashMap<>();

    /**
     * Exposed only as the Registry interface, so sources can add and remove entries but cannot
     * read them.
     */
    private final Registry registry = new Registry() {

        @Override
        public void register(PathParser path, HttpSource handler) {
            sources.put(path.lowercase(), handler);
        }

        @Override
        public void unregister(PathParser path) {
            sources.remove(path.lowercase());
        }
    };
    public Registry getRegistry() { return registry; }

    public @Nullable HttpSource getSource(PathParser path) {
        return sources.get(path.lowercase());
    }

    public interface Registry {
        void register(PathParser path, HttpSource handler);
        void unregister(PathParser path);
    }
}
