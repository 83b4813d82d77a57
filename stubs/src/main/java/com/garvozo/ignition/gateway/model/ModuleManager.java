// Stand-in for the host platform's module manager (see README, stubs/).
package com.garvozo.ignition.gateway.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules the gateway has loaded, by module id, in load order.
 */
public final class ModuleManager {

    private final Map<String, GatewayModule> modules = new ConcurrentHashMap<>();
    private final List<GatewayModule> order = new ArrayList<>();

    /**
     * Adds a module; an id loaded twice is refused.
     */
    public synchronized GatewayModule register(String id, AbstractGatewayModuleHook hook, ModuleState state) {
        GatewayModule module = new GatewayModule(id, hook, state);
        if (modules.putIfAbsent(id, module) != null) {
            throw new IllegalStateException("Module " + id + " is already loaded");
        }
        order.add(module);
        return module;
    }

    /**
     * The module of that id, or null when none is loaded.
     */
    public GatewayModule getModule(String id) {
        return modules.get(id);
    }

    public synchronized List<GatewayModule> getModules() {
        return List.copyOf(order);
    }
}
