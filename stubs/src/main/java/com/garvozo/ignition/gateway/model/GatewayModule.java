// Stand-in for the host platform's loaded module (see README, stubs/).
package com.garvozo.ignition.gateway.model;

/**
 * A module the gateway has loaded: its id, its hook and its state.
 */
public final class GatewayModule {

    private final String id;
    private final AbstractGatewayModuleHook hook;
    private final ModuleState state;

    public GatewayModule(String id, AbstractGatewayModuleHook hook, ModuleState state) {
        this.id = id;
        this.hook = hook;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public AbstractGatewayModuleHook getHook() {
        return hook;
    }

    public ModuleState getState() {
        return state;
    }
}
