/*
 * Answers GET with a 404 that names the resource from the path given at construction, not the one
 * passed to doGet.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class ResourceNotFoundHandler extends BaseHandler {

    /**
     * The stored route; its resource name goes into the 404 message.
     */
    PathParser path;

    public ResourceNotFoundHandler(PathParser path) {
        this.path = path;
    }

    @Override
    public void doGet(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, String.format("Resource \"%s\" not found.", this.path.getResource()));
    }
}
