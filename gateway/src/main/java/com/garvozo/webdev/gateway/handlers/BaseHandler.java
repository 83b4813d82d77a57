/*
 * Base class for the gateway's request handlers. Each method takes a PathParser along with the
 * request and response, and by default forwards to the standard HttpServlet method of the same
 * name without the parser. PATCH is the exception and answers 501 Not Implemented. Subclasses
 * override only the overloads they serve.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class BaseHandler extends HttpServlet {


    /**
     * The pathParser is dropped, and the call goes to HttpServlet's two-argument doGet. That
     * method replies with a method-not-allowed error unless a subclass overrides the two-argument
     * form itself.
     */
    public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doGet(req, resp);
    }

    public void doHead(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doHead(req, resp);
    }

    public void doPost(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doPost(req, resp);
    }

    public void doPut(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doPut(req, resp);
    }

    public void doDelete(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doDelete(req, resp);
    }

    public void doOptions(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doOptions(req, resp);
    }

    public void doTrace(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        this.doTrace(req, resp);
    }

    /**
     * No HttpServlet counterpart is called here, so PATCH answers 501 Not Implemented unless a
     * subclass overrides this overload.
     */
    public void doPatch(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

}
