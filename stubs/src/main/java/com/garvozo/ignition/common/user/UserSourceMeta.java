// Stand-in for the host platform's user source description (see README, stubs/).
package com.garvozo.ignition.common.user;

/**
 * Describes one user source by its name.
 */
public final class UserSourceMeta {

    private final String name;

    public UserSourceMeta(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
