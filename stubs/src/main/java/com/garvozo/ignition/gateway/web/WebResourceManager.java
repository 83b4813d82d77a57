// Stand-in for the host platform's web server (see README, stubs/).
package com.garvozo.ignition.gateway.web;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * The gateway's Jetty server: HTTP on one port and, when &lt;data&gt;/keystore.p12 exists, HTTPS on
 * another. A request for /system/&lt;name&gt;/… goes to the servlet added under that name, with
 * the path info /&lt;name&gt;/…; sessions are kept in memory.
 */
public class WebResourceManager {

    private static final LoggerEx LOG = LogUtil.getLogger("Gateway.Web");

    private final int httpPort;
    private final int httpsPort;
    private final Path keystore;
    private final String keystorePassword;
    private final Map<String, HttpServlet> servlets = new ConcurrentHashMap<>();
    private final ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    private Server server;
    private ServerConnector httpConnector;
    private ServerConnector httpsConnector;

    /**
     * A port of 0 picks a free one when the server starts.
     */
    public WebResourceManager(GatewayContext context, int httpPort, int httpsPort, Path keystore, String keystorePassword) {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.keystore = keystore;
        this.keystorePassword = keystorePassword;
        handler.setContextPath("/");
        handler.setAttribute(GatewayContext.SERVLET_CONTEXT_KEY, context);
        handler.addServlet(new ServletHolder(new SystemServlet()), "/system/*");
    }

    /**
     * Creates the servlet and inits it with the gateway's servlet context; it then serves
     * /system/&lt;name&gt;/….
     */
    public void addServlet(String name, Class<? extends HttpServlet> servletClass) {
        try {
            HttpServlet servlet = servletClass.getDeclaredConstructor().newInstance();
            servlet.init(new Config(name));
            HttpServlet old = servlets.put(name, servlet);
            if (old != null) {
                old.destroy();
            }
        } catch (ReflectiveOperationException | ServletException e) {
            throw new IllegalStateException("Unable to add servlet " + name, e);
        }
    }

    public void removeServlet(String name) {
        HttpServlet servlet = servlets.remove(name);
        if (servlet != null) {
            servlet.destroy();
        }
    }

    /**
     * The HTTP port, the bound one once started.
     */
    public int getHttpPort() {
        return httpConnector != null && httpConnector.getLocalPort() > 0 ? httpConnector.getLocalPort() : httpPort;
    }

    /**
     * The HTTPS port, the bound one once started with a keystore.
     */
    public int getHttpsPort() {
        return httpsConnector != null && httpsConnector.getLocalPort() > 0 ? httpsConnector.getLocalPort() : httpsPort;
    }

    public synchronized void start() throws Exception {
        server = new Server();
        httpConnector = new ServerConnector(server);
        httpConnector.setHost("localhost");
        httpConnector.setPort(httpPort);
        server.addConnector(httpConnector);
        if (Files.isRegularFile(keystore)) {
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setKeyStorePath(keystore.toString());
            ssl.setKeyStoreType("PKCS12");
            ssl.setKeyStorePassword(keystorePassword);
            HttpConfiguration config = new HttpConfiguration();
            config.addCustomizer(new SecureRequestCustomizer(false));
            httpsConnector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(config));
            httpsConnector.setHost("localhost");
            httpsConnector.setPort(httpsPort);
            server.addConnector(httpsConnector);
        }
        server.setHandler(handler);
        server.start();
        LOG.infof("Serving http://localhost:%d/system/%s", getHttpPort(),
            httpsConnector == null ? "" : " and https://localhost:%d/system/".formatted(getHttpsPort()));
    }

    public synchronized void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits until the server stops.
     */
    public void join() throws InterruptedException {
        server.join();
    }

    /**
     * Hands each /system/&lt;name&gt;/… request to the servlet added under that name.
     */
    private final class SystemServlet extends HttpServlet {

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String path = req.getPathInfo() == null ? "" : req.getPathInfo();
            String[] parts = path.split("/", 3);
            HttpServlet servlet = parts.length > 1 ? servlets.get(parts[1]) : null;
            if (servlet == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                servlet.service(req, resp);
            }
        }
    }

    /**
     * The config of an added servlet: its name and the gateway's servlet context.
     */
    private final class Config implements ServletConfig {
        private final String name;

        Config(String name) {
            this.name = name;
        }

        @Override
        public String getServletName() {
            return name;
        }

        @Override
        public ServletContext getServletContext() {
            return handler.getServletContext();
        }

        @Override
        public String getInitParameter(String key) {
            return null;
        }

        @Override
        public Enumeration<String> getInitParameterNames() {
            return Collections.emptyEnumeration();
        }
    }
}
