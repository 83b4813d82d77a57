/*
 * Answers GET with 404 and a message naming the project given at construction; other methods keep
 * BaseHandler's defaults.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class ProjectNotFoundHandler extends BaseHandler {

    String projectName;

    public ProjectNotFoundHandler(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        // For example, a project named demo produces the message Project "demo" not found.
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, String.format("Project \"%s\" not found.", this.projectName));
    }
}
