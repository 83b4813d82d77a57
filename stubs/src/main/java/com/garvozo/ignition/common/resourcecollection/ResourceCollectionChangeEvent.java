// Stand-in for the host platform's project change event (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * Names the project that changed.
 */
public record ResourceCollectionChangeEvent(String name) {

    public String getName() {
        return name;
    }
}
