/*
 * Splits a request's path info into a project name and an optional resource path by trying two
 * regex patterns from the caller in turn. isValid and isRootPath then classify the result, and
 * lowercase returns a new record with both parts lowercased.
 */
package com.garvozo.webdev.gateway.servlets;

import jakarta.servlet.http.HttpServletRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

/**
 * Record to handle parsing a path from an incoming request.
 */
public record PathParser(@Nullable String project, @Nullable String resource) {

    public static PathParser fromRequest(Pattern basePathPattern, Pattern pathPattern, HttpServletRequest req) {
        String path = req.getPathInfo();

        String project;
        String resource;
        Matcher baseMatcher = basePathPattern.matcher(path);
        // The base pattern is tried first, so a path naming only the project, with or without a
        // trailing slash, gives a null resource and counts as the root.
        if (baseMatcher.matches()) {
            project = baseMatcher.group(1);
            resource = null;
        } else {
            Matcher pathMatcher = pathPattern.matcher(path);
            if (pathMatcher.matches()) {
                project = pathMatcher.group(1);
                resource = pathMatcher.group(2);
            } else {
                // no match at all
                project = null;
                resource = null;
            }
        }

        return new PathParser(project, resource);
    }

    /**
     * False when neither pattern matched, since project is then null.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(project);
    }

    public boolean isRootPath() {
        return StringUtils.isEmpty(resource);
    }


    public String getProject() {
        return project;
    }


    public String getResource() {
        return resource;
    }


    public PathParser lowercase() {
        return new PathParser(
            project != null ? project.toLowerCase() : null,
            resource != null ? resource.toLowerCase() : null
        );
    }

}
