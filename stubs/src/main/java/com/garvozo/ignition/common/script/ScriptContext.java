// Stand-in for the host platform's script context (see README, stubs/).
package com.garvozo.ignition.common.script;

import com.garvozo.ignition.common.tags.config.model.TagReferenceLocation;

import java.util.function.Consumer;

/**
 * What a script runs for (project, description, tag reference location, default datasource and
 * tag provider), kept for the current thread from push until the returned handle is closed.
 */
public final class ScriptContext {

    private static final ThreadLocal<ScriptContext> CURRENT = new ThreadLocal<>();

    private String project;
    private String description;
    private TagReferenceLocation tagReferenceLocation;
    private String datasource;
    private String tagProvider;

    private ScriptContext() {
    }

    /**
     * Sets up a new context for this thread; closing the handle brings back the one before.
     */
    public static ContextCloseable push(Consumer<ScriptContext> setup) {
        ScriptContext previous = CURRENT.get();
        ScriptContext context = new ScriptContext();
        setup.accept(context);
        CURRENT.set(context);
        return () -> CURRENT.set(previous);
    }

    /**
     * The current context's description, else the fallback.
     */
    static String describe(String fallback) {
        ScriptContext context = CURRENT.get();
        return context == null || context.description == null ? fallback : context.description;
    }

    public ScriptContext project(String project) {
        this.project = project;
        return this;
    }

    public ScriptContext description(String description) {
        this.description = description;
        return this;
    }

    public ScriptContext tagReferenceLocation(TagReferenceLocation location) {
        this.tagReferenceLocation = location;
        return this;
    }

    public ScriptContext datasource(String datasource) {
        this.datasource = datasource;
        return this;
    }

    public ScriptContext tagProvider(String tagProvider) {
        this.tagProvider = tagProvider;
        return this;
    }

    /**
     * Ends a pushed context; closing throws nothing.
     */
    public interface ContextCloseable extends AutoCloseable {
        @Override
        void close();
    }
}
