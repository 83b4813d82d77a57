// Stand-in for the host platform's gateway module hook (see README, stubs/).
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.licensing.LicenseState;

/**
 * What a gateway module implements: setup(context) once all modules are registered, then
 * startup(licence), and shutdown() when the gateway stops.
 */
public abstract class AbstractGatewayModuleHook {

    public abstract void setup(GatewayContext context);

    public abstract void startup(LicenseState licenseState);

    public abstract void shutdown();

    /**
     * Told when the licence state changes while the module runs.
     */
    public void notifyLicenseStateChanged(LicenseState licenseState) {
    }

    public boolean isMakerEditionCompatible() {
        return false;
    }
}
