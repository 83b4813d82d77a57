// Stand-in for the host platform's locatable interface (see README, stubs/).
package com.garvozo.ignition.designer.location;

/**
 * Something that can show the place a Location names.
 */
public interface Locatable {

    void locate(Location location);

    /**
     * Passes the location on when the target is Locatable; otherwise does nothing.
     */
    static void forward(Object target, Location location) {
        if (target instanceof Locatable locatable) {
            locatable.locate(location);
        }
    }
}
