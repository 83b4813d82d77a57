// Stand-in for the host platform's user source (see README, stubs/).
package com.garvozo.ignition.gateway.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.user.AuthChallenge;
import com.garvozo.ignition.common.user.AuthenticatedUser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * One user source: its users with their passwords and roles.
 */
public class UserSourceProfile {

    private final String name;
    private final JsonObject users;

    UserSourceProfile(String name, JsonObject users) {
        this.name = name;
        this.users = users;
    }

    /**
     * The user with their roles, or null for an unknown name or a wrong password.
     */
    public AuthenticatedUser authenticate(AuthChallenge challenge) {
        // looked up by the whole name: a dotted path would split names holding a dot
        JsonElement entry = users.get(challenge.getUsername());
        JsonObject user = entry != null && entry.isJsonObject() ? entry.getAsJsonObject() : null;
        String password = JsonUtilities.readString(user, "password", null);
        if (password == null || !MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8),
            challenge.getPassword().getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        List<String> roles = new ArrayList<>();
        if (user.get("roles") != null && user.get("roles").isJsonArray()) {
            for (JsonElement role : user.getAsJsonArray("roles")) {
                roles.add(role.getAsString());
            }
        }
        return new AuthenticatedUser(name, challenge.getUsername(), roles);
    }
}
