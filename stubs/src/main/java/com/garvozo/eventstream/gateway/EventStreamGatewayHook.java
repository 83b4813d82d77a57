// Stand-in for the Event Stream module's gateway hook (see README, stubs/).
package com.garvozo.eventstream.gateway;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;

/**
 * The Event Stream module ("com.garvozo.eventstream"): other modules register their source
 * factories during setup; startup starts the projects' streams, shutdown stops them.
 */
public class EventStreamGatewayHook extends AbstractGatewayModuleHook {

    private final EventStreamManager manager = new EventStreamManager();
    private GatewayContext context;

    EventStreamManager getManager() {
        return manager;
    }

    @Override
    public void setup(GatewayContext context) {
        this.context = context;
    }

    @Override
    public void startup(LicenseState licenseState) {
        manager.startup(context.getProjectManager());
    }

    @Override
    public void shutdown() {
        manager.shutdown();
    }
}
