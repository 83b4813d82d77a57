/*
 * Event Stream source fed by HTTP requests, with one HttpSource per configured stream, keyed by
 * its lowercased project and path. onStartup stores the subscriber and registers the source so
 * EventStreamDispatch can find it, and onShutdown reverses both. For each request the source
 * checks that it is started and optionally redirects plain HTTP to HTTPS. It then optionally
 * authenticates with Basic auth against a user source and the required roles, and submits the raw
 * body as an event with request metadata. Authentication state and retry counts live in the HTTP
 * session, so a client that authenticated once is not challenged again in that session.
 */
package com.garvozo.webdev.gateway.eventstream;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.SourceDescriptor;
import com.garvozo.eventstream.gateway.api.EventStreamContext;
import com.garvozo.eventstream.gateway.api.EventStreamSource;
import com.garvozo.ignition.common.Base64;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.user.AuthChallenge;
import com.garvozo.ignition.common.user.AuthenticatedUser;
import com.garvozo.ignition.common.user.SimpleAuthChallenge;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.user.UserSourceManager;
import com.garvozo.ignition.gateway.web.WebResourceManager;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.eventstream.HttpSourceConfig;
import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serial;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

public class HttpSource implements EventStreamSource {

    private final HttpSourceCollection.Registry registry;
    private final WebResourceManager webResourceManager;
    private final ProjectManager projectManager;
    private final UserSourceManager userSourceManager;

    private final PathParser path;
    private final HttpSourceConfig config;

    /**
     * Factory the Event Stream module uses to describe and build HTTP sources; it captures the
     * shared registry and managers, so every source it creates gets the same ones.
     */
    public static EventStreamSource.Factory createFactory(
            HttpSourceCollection.Registry registry,
            WebResourceManager webResourceManager,
            ProjectManager projectManager,
            UserSourceManager userSourceManager
    ) {

        return new EventStreamSource.Factory() {
            @Override
            public SourceDescriptor getDescriptor() {
                return new SourceDescriptor(
                    WebDevModule.EVENT_STREAM_SOURCE_ID,
                    BundleUtil.i18n("webdev.EventStream.Source.Http.Title"),
                    BundleUtil.i18n("webdev.EventStream.Source.Http.Description")
                );
            }

            @Override
            public EventStreamSource create(EventStreamContext context, JsonObject config) {

                // Project and path are lowercased so that lookups from the servlet match
                // regardless of URL case.
                var path = new PathParser(
                    context.project().toLowerCase(),
                    context.path().toLowerCase()
                );

                var httpConfig = HttpSourceConfig.fromJson(config);

                return new HttpSource(registry, webResourceManager, projectManager, userSourceManager, path, httpConfig);
            }
        };
    }

    /**
     * Null until onStartup and again after onShutdown; onReceivedRequest reads it once, so the
     * rest of a request keeps the same subscriber even if shutdown clears it meanwhile.
     */
    private final AtomicReference<Subscriber> subscriberRef = new AtomicReference<>();

    public HttpSource(
            HttpSourceCollection.Registry registry,
            WebResourceManager webResourceManager,
            ProjectManager projectManager,
            UserSourceManager userSourceManager,
            PathParser path,
            HttpSourceConfig config
    ) {
        this.registry = registry;
        this.webResourceManager = webResourceManager;
        this.projectManager = projectManager;
        this.userSourceManager = userSourceManager;
        this.path = path;
        this.config = config;
    }

    @Override
    public void onStartup(Subscriber subscriber) {
        // The subscriber is set before registering, so a request routed right after registration
        // finds a started source.
        subscriberRef.set(subscriber);

        registry.register(path, this);
    }

    @Override
    public void onShutdown() {
        registry.unregister(path);

        subscriberRef.set(null);
    }

    public void onReceivedRequest(HttpServletRequest request, HttpServletResponse response) throws IOException { // webdev http handler
        EventStreamSource.Subscriber subscriber = subscriberRef.get();
        if (subscriber == null) { // stream not started: respond 404
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Event Stream not started.");
            return;
        }

        // When HTTPS is required, the redirect happens before authentication, so credentials are
        // not requested over plain HTTP.
        if (config.requireHttps() && !request.isSecure()) {
            redirectToHttps(request, response);
            return;
        }

        // authenticate writes its own error or challenge response, so a false result just ends
        // handling.
        if (config.requireAuth() && !authenticate(request, response)) {
            return;
        }

        // The body is read fully into a byte array as the payload; headers, parameters and
        // connection details go into the metadata.
        EventPayload event = EventPayload.builder(getPayload(request))
            .withMetadata(applyMetadata(request))
            .build();

        subscriber.submitEvent(event);

        response.setStatus(HttpServletResponse.SC_OK);
    }

    private void redirectToHttps(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String queryString = request.getQueryString() != null ? "?" + request.getQueryString() : "";
        String redirectUrl = String.format(
            "https://%s:%s%s%s",
            request.getServerName(),
            webResourceManager.getHttpsPort(),
            request.getRequestURI(),
            queryString
        );
        response.sendRedirect(redirectUrl);
    }

    private boolean authenticate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // getSession(true) creates the session when absent, so auth state and retries always
        // attach to the client's session.
        Session session = Session.fromRequest(request);
        if (session.isAuthenticated()) {
            return true;
        }

        String authHeader = request.getHeader("Authorization");
        // Without a Basic header the client gets a 401 whose challenge names the project as realm;
        // with one, userFromAuthHeader has already sent any error response by the time it returns
        // null.
        if (isBasicAuth(authHeader))
        {
            AuthenticatedUser user = userFromAuthHeader(response, session, authHeader);
            if (user != null) {
                // Roles are checked before the user is stored, so a user lacking them is refused
                // with 403 each time and is never marked authenticated in the session.
                if (missingRoles(user)) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied.");
                    return false;
                }

                session.authenticated(user);
                return true;
            }
        } else {
            response.setHeader("WWW-Authenticate", String.format("BASIC realm=\"%s\"", path.getProject()));
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

        return false;
    }

    private boolean isBasicAuth(String authHeader) {
        // The scheme match ignores case, so 'basic abc' and 'Basic abc' both pass.
        return StringUtils.isNotBlank(authHeader) && authHeader.toUpperCase().startsWith("BASIC ");
    }

    @Nullable
    private AuthenticatedUser userFromAuthHeader(HttpServletResponse response, Session session, String authHeader) throws IOException {
        AuthChallenge challenge = getBasicAuthChallenge(authHeader);
        if (challenge == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Malformed auth request.");
            return null;
        }

        // A configured user source takes precedence; if it is blank, the project's auth profile is
        // used.
        String userSource = getUserSource(projectManager, config.userSource(), path.project());
        if (StringUtils.isBlank(userSource)) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No user source for project.");
            return null;
        }

        AuthenticatedUser user;
        try {
            user = userSourceManager.getProfile(userSource).authenticate(challenge);
        } catch (Exception ignored) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error authenticating.");
            return null;
        }

        // Wrong credentials get a fresh 401 challenge until the session's retry count reaches
        // maxRetryAttempts, then a 403; with maxRetryAttempts of 3, counts 0, 1 and 2 give 401 and
        // the fourth failure gives 403.
        if (user == null) {
            if (session.getRetryAttempts() < config.maxRetryAttempts()) {
                response.setHeader("WWW-Authenticate", String.format("BASIC realm=\"%s\"", path.getProject()));
                session.incrementRetryAttempts();
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access denied.");
            } else {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied.");
            }
        }
        return user;
    }

    @Nullable
    private AuthChallenge getBasicAuthChallenge(String authHeader) {
        try {
            // Skips the six characters of 'Basic ', which isBasicAuth has already checked.
            String userPassEncoded = authHeader.substring(6);
            String userPass = new String(Base64.decode(userPassEncoded), StandardCharsets.UTF_8);
            // only the first colon separates user and password
            String[] userPassParts = userPass.split(":", 2);
            // A decoded value with no colon, such as 'alice', is treated as malformed and yields
            // null.
            if (userPassParts.length != 2) {
                return null;
            }
            return new SimpleAuthChallenge(userPassParts[0], userPassParts[1]);
        } catch (Exception ignored) {
            return null;
        }
    }

    private String getUserSource(ProjectManager projectManager, @Nullable String userSource, String projectName) {
        if (StringUtils.isBlank(userSource)) {
            try {
                return projectManager.getProjectProps(projectName).getAuthProfileName();
            } catch (ResourceCollectionNotFoundException ex) {
                return "";
            }
        }

        return userSource;
    }

    private boolean missingRoles(AuthenticatedUser user) {
        if (StringUtils.isBlank(config.requiredRoles())) {
            return false;
        }

        // Required roles are a comma-separated list, trimmed per entry; with 'admin, ops', a user
        // holding either admin or ops passes, because one match is enough.
        String[] roles = StringUtils.split(config.requiredRoles(), ',');
        return Arrays.stream(roles).noneMatch(role -> user.getRoles().contains(role.trim()));
    }

    private Object getPayload(HttpServletRequest request) throws IOException {
        return IOUtils.toByteArray(request.getInputStream());
    }

    private Consumer<EventPayload.MetadataBuilder> applyMetadata(HttpServletRequest request) {
        // Headers and parameters are passed as builder consumers of their own rather than plain
        // values, and each fills entries keyed by header or parameter name.
        return metadata -> {
            metadata.add("method", request.getMethod());
            metadata.add("headers", applyHeaders(request));
            metadata.add("parameters", applyParameters(request));
            metadata.add("scheme", request.getScheme());
            metadata.add("remoteAddr", request.getRemoteAddr());
            metadata.add("remoteHost", request.getRemoteHost());
        };
    }

    private Consumer<EventPayload.MetadataBuilder> applyHeaders(HttpServletRequest request) {
        // getHeader returns one value per name, so a repeated header contributes only its first
        // value.
        return metadataBuilder -> request.getHeaderNames()
            .asIterator()
            .forEachRemaining(headerKey -> metadataBuilder.add(headerKey, request.getHeader(headerKey)));
    }

    private Consumer<EventPayload.MetadataBuilder> applyParameters(HttpServletRequest request) {
        return meta ->
            request.getParameterNames().asIterator().forEachRemaining(
                parameterKey -> {
                    String[] values = request.getParameterValues(parameterKey);
                    // A single value is stored as a string and repeated values as an array, e.g.
                    // ?a=1&a=2 stores a as the array [1, 2].
                    if (values.length == 1) {
                        meta.add(parameterKey, values[0]);
                    } else {
                        meta.add(parameterKey, values);
                    }
                }
            );
    }

    /**
     * Per-client auth state kept under one session attribute; it is Serializable so the container
     * can persist or move the session.
     */
    protected static class Session implements Serializable {

        @Serial
        private static final long serialVersionUID = 7016187796167259282L;

        private static final String SESSION_KEY = "event-stream";

        private @Nullable AuthenticatedUser user;

        static Session fromRequest(HttpServletRequest request) {
            // An existing Session in the attribute is reused, and anything else stored there is
            // replaced by a new Session.
            if (request.getSession(true).getAttribute(SESSION_KEY) instanceof Session session) {
                return session;
            }

            Session newSession = new Session();
            request.getSession(true).setAttribute(SESSION_KEY, newSession);

            return newSession;
        }

        /**
         * Counts failed Basic logins in this session; nothing here resets it, even after a
         * successful login.
         */
        private int retryAttempts = 0;

        public boolean isAuthenticated() {
            return user != null;
        }

        public void authenticated(AuthenticatedUser user) {
            this.user = user;
        }

        public int getRetryAttempts() {
            return retryAttempts;
        }

        public void incrementRetryAttempts() {
            retryAttempts++;
        }
    }
}
