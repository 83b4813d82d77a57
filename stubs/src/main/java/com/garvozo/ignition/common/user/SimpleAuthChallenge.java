// Stand-in for the host platform's name-and-password challenge (see README, stubs/).
package com.garvozo.ignition.common.user;

/**
 * A user name and password.
 */
public record SimpleAuthChallenge(String username, String password) implements AuthChallenge {

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
