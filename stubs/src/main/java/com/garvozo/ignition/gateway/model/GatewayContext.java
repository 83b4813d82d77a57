// Stand-in for the host platform's gateway context (see README, stubs/).
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.user.UserSourceManager;
import com.garvozo.ignition.gateway.web.WebResourceManager;

import java.nio.file.Path;

/**
 * The gateway's services over one data folder: modules, projects, user sources and the web
 * server.
 */
public class GatewayContext {

    /**
     * The servlet context attribute that holds the gateway context.
     */
    public static final String SERVLET_CONTEXT_KEY = "com.garvozo.ignition.gateway.GatewayContext";

    private final Path dataDir;
    private final ModuleManager moduleManager = new ModuleManager();
    private final ProjectManager projectManager;
    private final UserSourceManager userSourceManager;
    private final WebResourceManager webResourceManager;

    /**
     * A port of 0 picks a free one; the keystore password opens &lt;data&gt;/keystore.p12.
     */
    public GatewayContext(Path dataDir, int httpPort, int httpsPort, String keystorePassword) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.projectManager = new ProjectManager(this.dataDir.resolve("projects"));
        this.userSourceManager = new UserSourceManager(this.dataDir.resolve("users.json"));
        this.webResourceManager = new WebResourceManager(this, httpPort, httpsPort,
            this.dataDir.resolve("keystore.p12"), keystorePassword);
    }

    public Path getDataDir() {
        return dataDir;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * The hook of a loaded module, or null.
     */
    public AbstractGatewayModuleHook getModule(String moduleId) {
        GatewayModule module = moduleManager.getModule(moduleId);
        return module == null ? null : module.getHook();
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public UserSourceManager getUserSourceManager() {
        return userSourceManager;
    }

    public WebResourceManager getWebResourceManager() {
        return webResourceManager;
    }

    public XMLDeserializer createDeserializer() {
        return new XMLDeserializer();
    }
}
