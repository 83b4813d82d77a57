// Stand-in for the host platform's missing-project error (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * Thrown when a project can't be found or read.
 */
public class ResourceCollectionNotFoundException extends Exception {

    public ResourceCollectionNotFoundException(String name) {
        super("Project \"" + name + "\" not found.");
    }
}
