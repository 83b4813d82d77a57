// Stand-in for the host platform's login challenge (see README, stubs/).
package com.garvozo.ignition.common.user;

/**
 * The credentials a user gives to log in.
 */
public interface AuthChallenge {

    String getUsername();

    String getPassword();
}
