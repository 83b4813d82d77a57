/*
 * Serves a fixed text body with a fixed content type on GET, encoded as UTF-8.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

public class TextResourceHandler extends BaseHandler {

    private final String text;
    private final String contentType;

    public TextResourceHandler(String text, String contentType) {
        this.text = text;
        this.contentType = contentType;
    }

    @Override
    public void doGet(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType(contentType);
        // The encoding is set before getWriter, so the text is written as UTF-8 and any charset in
        // contentType is overridden.
        resp.setCharacterEncoding("UTF-8");
        try (PrintWriter writer = resp.getWriter()) {
            writer.write(text);
        }
    }
}
