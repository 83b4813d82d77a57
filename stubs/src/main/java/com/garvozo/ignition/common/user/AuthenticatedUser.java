// Stand-in for the host platform's logged-in user (see README, stubs/).
package com.garvozo.ignition.common.user;

import java.io.Serializable;
import java.util.List;

/**
 * A user who gave the right password to a user source, with the roles it grants.
 */
public final class AuthenticatedUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String profileName;
    private final String username;
    private final List<String> roles;

    public AuthenticatedUser(String profileName, String username, List<String> roles) {
        this.profileName = profileName;
        this.username = username;
        this.roles = List.copyOf(roles);
    }

    /**
     * The user source that checked the password.
     */
    public String getProfileName() {
        return profileName;
    }

    public String getUsername() {
        return username;
    }

    public List<String> getRoles() {
        return roles;
    }

    @Override
    public String toString() {
        return username;
    }
}
