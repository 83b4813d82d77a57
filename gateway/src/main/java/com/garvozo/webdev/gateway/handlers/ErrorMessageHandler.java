/*
 * Answers GET requests with HTTP 500 carrying the message fixed at construction; all other methods
 * keep BaseHandler's defaults.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class ErrorMessageHandler extends BaseHandler {

    private String errorMessage;

    public ErrorMessageHandler(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // sendError lets the container build the error page from this message.
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMessage);
    }
}
