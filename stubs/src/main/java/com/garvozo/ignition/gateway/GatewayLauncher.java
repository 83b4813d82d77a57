// Stand-in for the host platform's gateway start-up (see README, stubs/).
package com.garvozo.ignition.gateway;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayModule;
import com.garvozo.ignition.gateway.model.ModuleState;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a gateway on a data folder with the given modules, as the host loads its module list:
 * every hook is registered (ACTIVE), then every setup(context), then every startup with a trial
 * licence that starts now, then the projects are polled and the web server starts.
 *
 * <pre>
 * GatewayLauncher [--data DIR] [--http-port N] [--https-port N] [--keystore-password P] &lt;moduleId&gt;=&lt;hookClass&gt;...
 * </pre>
 * Defaults: ./data, 8088, 8043 and "changeit", the password of &lt;data&gt;/keystore.p12.
 */
public final class GatewayLauncher {

    public static final int DEFAULT_HTTP_PORT = 8088;
    public static final int DEFAULT_HTTPS_PORT = 8043;
    public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";

    private static final LoggerEx LOG = LogUtil.getLogger("Gateway");

    private final GatewayContext context;
    private boolean stopped;

    /**
     * A port of 0 picks a free one.
     */
    public GatewayLauncher(Path dataDir, int httpPort, int httpsPort, String keystorePassword) {
        this.context = new GatewayContext(dataDir, httpPort, httpsPort, keystorePassword);
    }

    /**
     * Loads the modules, given as module id to hook class name in load order, and starts serving.
     */
    public GatewayContext start(Map<String, String> modules) throws Exception {
        for (Map.Entry<String, String> module : modules.entrySet()) {
            AbstractGatewayModuleHook hook = (AbstractGatewayModuleHook) Class.forName(module.getValue())
                .getDeclaredConstructor().newInstance();
            context.getModuleManager().register(module.getKey(), hook, ModuleState.ACTIVE);
        }
        List<GatewayModule> loaded = context.getModuleManager().getModules();
        for (GatewayModule module : loaded) {
            module.getHook().setup(context);
        }
        LicenseState licenseState = LicenseState.startTrial();
        for (GatewayModule module : loaded) {
            module.getHook().startup(licenseState);
        }
        context.getProjectManager().startPolling();
        context.getWebResourceManager().start();
        return context;
    }

    /**
     * Shuts the modules down in reverse order and stops the web server; later calls do nothing.
     */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        List<GatewayModule> loaded = context.getModuleManager().getModules();
        for (int i = loaded.size() - 1; i >= 0; i--) {
            try {
                loaded.get(i).getHook().shutdown();
            } catch (RuntimeException e) {
                LOG.error("Shutdown of " + loaded.get(i).getId() + " failed", e);
            }
        }
        context.getProjectManager().stopPolling();
        try {
            context.getWebResourceManager().stop();
        } catch (Exception e) {
            LOG.error("Stopping the web server failed", e);
        }
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of("data");
        int httpPort = DEFAULT_HTTP_PORT;
        int httpsPort = DEFAULT_HTTPS_PORT;
        String password = DEFAULT_KEYSTORE_PASSWORD;
        Map<String, String> modules = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data" -> data = Path.of(args[++i]);
                case "--http-port" -> httpPort = Integer.parseInt(args[++i]);
                case "--https-port" -> httpsPort = Integer.parseInt(args[++i]);
                case "--keystore-password" -> password = args[++i];
                default -> {
                    int eq = args[i].indexOf('=');
                    if (eq <= 0) {
                        throw new IllegalArgumentException("Expected <moduleId>=<hookClass>, not " + args[i]);
                    }
                    modules.put(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
            }
        }
        GatewayLauncher launcher = new GatewayLauncher(data, httpPort, httpsPort, password);
        GatewayContext context;
        try {
            context = launcher.start(modules);
        } catch (Exception e) {
            launcher.stop();
            throw e;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(launcher::stop, "gateway-shutdown"));
        LOG.infof("Gateway running on %s with modules %s", context.getDataDir(), modules.keySet());
        context.getWebResourceManager().join();
    }
}
