/*
 * For GET, writes a plain text line echoing the project and resource from the PathParser given at
 * construction, plus the raw query string.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class PathParserDebugHandler extends BaseHandler {

    PathParser parser;

    public PathParserDebugHandler(PathParser parser) {
        this.parser = parser;
    }

    @Override
    public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // This reads the stored parser, not the per-request pathParser argument; a missing query
        // string is appended as the text null.
        resp.getWriter()
            .append("Project: ")
            .append(this.parser.getProject())
            .append(", Resource: ")
            .append(this.parser.getResource())
            .append(", Query: ")
            .append(req.getQueryString());
    }
}
