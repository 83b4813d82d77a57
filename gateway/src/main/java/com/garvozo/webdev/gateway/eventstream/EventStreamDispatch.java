/*
 * Servlet that routes HTTP requests under the event stream root path to the HttpSource registered
 * for the project and path in the URL. Each request first checks the hook's license state and then
 * parses the path. It looks up the source in the hook's shared collection and hands the request to
 * it. An expired trial gets 402, while a path that does not parse or has no registered source gets
 * 404.
 */
package com.garvozo.webdev.gateway.eventstream;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.gateway.GatewayHook;
import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.regex.Pattern;

public class EventStreamDispatch extends HttpServlet {

    private static final long serialVersionUID = -8440347336105806209L;
    private static final LoggerEx LOG = LogUtil.getLogger("WebDev.EventStreamDispatch");

    private final Pattern basePathPattern;
    private final Pattern pathPattern;

    public EventStreamDispatch() {
        // Matches the root path followed by a bare project name, e.g. /<root>/my_proj/; project
        // names start with a letter or underscore.
        basePathPattern = Pattern.compile(String.format("/%s/(%s)/?", WebDevModule.EVENT_STREAM_ROOT_PATH, "[A-Za-z_][A-Za-z0-9_-]*"));
        // Adds a second group for the resource path, which may hold word characters, dashes, dots,
        // slashes, plus, percent and spaces; anything after the match is ignored.
        pathPattern = Pattern.compile(String.format("/%s/(%s)/([\\w\\-\\.\\/\\+\\%%\\ ]+).*", WebDevModule.EVENT_STREAM_ROOT_PATH, "[A-Za-z_][A-Za-z0-9_-]*"));
    }

    GatewayContext getContext() {
        return (GatewayContext) getServletContext().getAttribute(GatewayContext.SERVLET_CONTEXT_KEY);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.debugf("onRequest(method=%s, path=%s)", req.getMethod(), req.getPathInfo());

        if (trialExpired()) {
            resp.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Trial Expired");
        } else {
            PathParser path = PathParser.fromRequest(basePathPattern, pathPattern, req);

            if (path.isValid()) {
                try {
                    HttpSourceCollection sourceCollection = GatewayHook.get(getContext()).getHttpSourceCollection();

                    HttpSource httpSource = sourceCollection.getSource(path);
                    if (httpSource == null) {
                        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No Event Stream for path=%s".formatted(path));
                        return;
                    }

                    httpSource.onReceivedRequest(req, resp);
                } catch (Exception ex) {
                    throw new ServletException(ex);
                }
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }

    private boolean trialExpired() {
        return GatewayHook.get(getContext()).isTrialExpired();
    }
}
