/*
 * Routes each web request under the module's root path to a handler for one project. Every HTTP
 * method takes the same steps: answer 402 when the trial has expired, parse the path info with the
 * two patterns built in the constructor, answer 404 when no project name was found, and otherwise
 * fetch the project's ProjectDispatcher from mainCache and call the matching method on the handler
 * it resolves. init registers projectListener and destroy removes it; the listener invalidates
 * mainCache entries as projects change, so later requests build fresh dispatchers and handler
 * caches.
 */
package com.garvozo.webdev.gateway.servlets;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionChangeEvent;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionListener;
import com.garvozo.ignition.common.resourcecollection.ResourceFilter;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.gateway.GatewayHook;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.jspecify.annotations.NonNull;

/**
 * The patterns are compiled once and shared by all request threads; a compiled Pattern is
 * immutable, so each call can create its own Matcher from it.
 */
public class WebDevDispatch extends HttpServlet {
    private final Pattern basePathPattern;
    private final Pattern pathPattern;

    private static final LoggerEx LOG = LogUtil.getLogger("WebDev.Dispatch");

    public WebDevDispatch() {
        // A project name starts with a letter or underscore, then letters, digits, underscores or
        // hyphens; the whole path must be the root segment, one project segment and an optional
        // trailing slash.
        this.basePathPattern = Pattern.compile(String.format("/%s/(%s)/?", WebDevModule.ROOT_PATH, "[A-Za-z_][A-Za-z0-9_-]*"));
        // Group 2 takes word characters, hyphens, dots, slashes, plus, percent and space, and the
        // trailing .* accepts anything after the first other character without capturing it, so
        // for a resource part of a/b(1).html group 2 is a/b and .* takes (1).html.
        this.pathPattern = Pattern.compile(String.format("/%s/(%s)/([\\w\\-\\.\\/\\+\\%%\\ ]+).*", WebDevModule.ROOT_PATH, "[A-Za-z_][A-Za-z0-9_-]*"));
    }

    /**
     * Holds one dispatcher per exact, case-sensitive project name, created on the first request.
     * Entries leave through projectListener or, past 1000 names, as the least recently used.
     */
    private final LoadingCache<String, ProjectDispatcher> mainCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, ProjectDispatcher>() {
                @Override
                public @NonNull ProjectDispatcher load(@NonNull String name) {
                    // The constructor only stores the servlet and name, with no project lookup, so
                    // any well-formed name gets an entry and a missing project is detected later
                    // in the dispatcher's own handler cache.
                    return new ProjectDispatcher(WebDevDispatch.this, name);
                }
            });

    private final ResourceCollectionListener projectListener = new ResourceCollectionListener() {

        @Override
        public void collectionAdded(ResourceCollectionChangeEvent event) {
            // a request made before the project existed has cached its "not found" dispatcher
            mainCache.invalidate(event.getName());
        }

        // Clearing every entry also drops dispatchers of other projects that may depend on the
        // deleted one.
        @Override
        public void collectionDeleted(ResourceCollectionChangeEvent event) {
            // invalidate all entries for simplicity
            mainCache.invalidateAll();
        }

        // Scans every project name and invalidates each one whose inheritance structure lists the
        // updated project's name, so projects that inherit from it rebuild their handlers as well.
        @Override
        public void collectionUpdated(ResourceCollectionChangeEvent event) {
            var manager = getContext().getProjectManager();
            // NO_RESOURCES is passed because only each project's inheritance structure is read
            // here, not its resources.
            manager.getNames().forEach(projectName ->
                manager.find(projectName, ResourceFilter.NO_RESOURCES).ifPresent(p -> {
                    boolean updated = p.getInheritanceStructure().stream()
                        .anyMatch(nm -> Objects.equals(nm.name(), event.getName()));

                    if (updated) {
                        mainCache.invalidate(projectName);
                    }
                })
            );
        }
    };

    /**
     * Reads the gateway context from a servlet context attribute on each call; ProjectDispatcher
     * also calls this when it loads a handler.
     */
    GatewayContext getContext() {
        return (GatewayContext) getServletContext().getAttribute(GatewayContext.SERVLET_CONTEXT_KEY);
    }

    /**
     * Until this listener is registered, project changes never invalidate mainCache, and cached
     * dispatchers keep their handlers until size eviction.
     */
    public void init() {
        getContext().getProjectManager().addListener(projectListener);
    }

    /**
     * The null checks let shutdown finish when the context or its project manager is no longer
     * available.
     */
    public void destroy() {
        GatewayContext context = getContext();
        if (context != null && context.getProjectManager() != null) {
            context.getProjectManager().removeListener(projectListener);
        }
    }

    private PathParser parse(HttpServletRequest req) {
        return PathParser.fromRequest(basePathPattern, pathPattern, req);
    }


    /**
     * Checked first in every request method, before any parsing or cache access.
     */
    private boolean trialExpired() {
        return GatewayHook.get(getContext()).isTrialExpired();
    }

    /**
     * HttpServlet's default service has no PATCH branch, so PATCH, matched case-insensitively, is
     * sent to the private doPatch; every other method goes through the default dispatch.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (req.getMethod().equalsIgnoreCase("PATCH")) {
            doPatch(req, resp);
        } else {
            super.service(req, resp);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doGet(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            // Only a path that matched neither pattern reaches the 404 below; a project with no
            // resource passes and is served as the root path.
            if (path.isValid()) {
                try {
                    // mainCache.get loads a dispatcher on demand and dispatcher.get resolves and
                    // caches a handler for this exact PathParser; a missing project or resource
                    // still yields a handler that answers the request, not the 404 here.
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doGet(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Follows the same trial, parse, 404 and dispatch steps as doGet, ending in the handler's
     * doPost.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doPost(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doPost(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Same steps as doGet, ending in the handler's doDelete.
     */
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doDelete(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doDelete(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Overriding this sends HEAD to the handler's doHead instead of HttpServlet's default, which
     * runs doGet and discards the body.
     */
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doHead(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doHead(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Overriding this replaces HttpServlet's automatic Allow header, so the handler alone decides
     * the OPTIONS reply.
     */
    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doOptions(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doOptions(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Same steps as doGet, ending in the handler's doPut.
     */
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doPut(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doPut(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }



    /**
     * Overriding this replaces HttpServlet's default echo of the request, so the handler decides
     * the TRACE reply.
     */
    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doTrace(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doTrace(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }





    /**
     * Reached only through service; it repeats the same trial, parse, 404 and dispatch steps,
     * ending in the handler's doPatch.
     */
    private void doPatch(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.tracef("doPatch(path=%s)", req.getPathInfo());
        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = parse(req);

            if (path.isValid()) {
                try {
                    ProjectDispatcher dispatcher = mainCache.get(path.getProject());
                    dispatcher.get(path).doPatch(path, req, resp);
                } catch (ExecutionException e) {
                    // This should never happen.
                    throw new ServletException(e);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }
}
