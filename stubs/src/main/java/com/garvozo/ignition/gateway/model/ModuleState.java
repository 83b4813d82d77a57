// Stand-in for the host platform's module states (see README, stubs/).
package com.garvozo.ignition.gateway.model;

/**
 * Where a loaded module stands: PENDING while it is being loaded, ACTIVE once it runs.
 */
public enum ModuleState {
    PENDING,
    ACTIVE
}
