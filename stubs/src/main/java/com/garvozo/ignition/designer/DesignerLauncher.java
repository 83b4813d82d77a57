// Stand-in for the host platform's designer launcher (see README, stubs/).
package com.garvozo.ignition.designer;

import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.client.rpc.PlatformRpcInstances;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the designer: system properties "data" (default "data"), "project" (required) and
 * "gateway" (default http://localhost:8088); arguments "&lt;moduleId&gt;=&lt;hook class&gt;", the
 * modules to load in order.
 */
public final class DesignerLauncher {

    public static final String DEFAULT_GATEWAY = "http://localhost:8088";

    private DesignerLauncher() {
    }

    /**
     * Makes the context of the project (creating its folder), registers every module hook, then
     * calls each one's startup with a trial that starts now.
     */
    public static DesignerContext start(Path dataFolder, String projectName, Map<String, String> modules)
        throws Exception {
        Files.createDirectories(dataFolder.resolve("projects").resolve(projectName));
        PlatformRpcInstances.setDataFolder(dataFolder);
        DesignerContext context = new DesignerContext(dataFolder, projectName);
        for (Map.Entry<String, String> module : modules.entrySet()) {
            Object hook = Class.forName(module.getValue()).getDeclaredConstructor().newInstance();
            context.addModule(module.getKey(), (AbstractDesignerModuleHook) hook);
        }
        LicenseState license = LicenseState.startTrial();
        for (AbstractDesignerModuleHook hook : context.getModules().values()) {
            hook.startup(context, license);
        }
        return context;
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(System.getProperty("data", "data")).toAbsolutePath().normalize();
        String project = System.getProperty("project", "");
        String gateway = System.getProperty("gateway", DEFAULT_GATEWAY);
        if (project.isBlank() || project.contains("/") || project.contains("\\") || project.startsWith(".")) {
            System.err.println("Give the project's name: -Dproject=<name> (and -Ddata=<folder>, "
                + "-Dgateway=<address>)");
            System.exit(2);
        }
        Map<String, String> modules = new LinkedHashMap<>();
        for (String arg : args) {
            String[] idAndClass = arg.split("=", 2);
            if (idAndClass.length != 2) {
                System.err.println("Expected <moduleId>=<hook class>: " + arg);
                System.exit(2);
            }
            modules.put(idAndClass[0], idAndClass[1]);
        }
        GatewayConnectionManager.getInstance().setGatewayWebURL(gateway);
        EventQueue.invokeAndWait(() -> {
            try {
                new DesignerFrame(start(data, project, modules), gateway).setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to start the designer", e);
            }
        });
    }
}
