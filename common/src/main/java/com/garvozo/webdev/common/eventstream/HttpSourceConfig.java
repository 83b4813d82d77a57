/*
 * Holds the HTTP event stream source settings as an immutable record and converts them to and from
 * a JsonObject, using the same five property keys in both directions.
 */
package com.garvozo.webdev.common.eventstream;

import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonObject;

import javax.annotation.Nullable;

public record HttpSourceConfig(boolean requireHttps,
                               boolean requireAuth,
                               String userSource,
                               String requiredRoles,
                               int maxRetryAttempts) {

    private static final String REQUIRE_HTTPS = "requireHttps";
    private static final String REQUIRE_AUTH = "requireAuth";
    private static final String USER_SOURCE = "userSource";
    private static final String REQUIRED_ROLES = "requiredRoles";
    private static final String MAX_RETRY_ATTEMPTS = "maxRetryAttempts";

    /**
     * Any key absent from the json takes a default, so an empty object yields HTTPS required, no
     * auth, empty user source and roles, and zero retry attempts.
     */
    public static HttpSourceConfig fromJson(@Nullable JsonObject json) {
        return new HttpSourceConfig(
                JsonUtilities.readBoolean(json, REQUIRE_HTTPS, true),
                JsonUtilities.readBoolean(json, REQUIRE_AUTH, false),
                JsonUtilities.readString(json, USER_SOURCE, ""),
                JsonUtilities.readString(json, REQUIRED_ROLES, ""),
                JsonUtilities.readInteger(json, MAX_RETRY_ATTEMPTS, 0));
    }

    /**
     * Writes every component, defaults included, so the output names all five keys even when the
     * record came from an empty object.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(REQUIRE_HTTPS, requireHttps);
        json.addProperty(REQUIRE_AUTH, requireAuth);
        json.addProperty(USER_SOURCE, userSource);
        json.addProperty(REQUIRED_ROLES, requiredRoles);
        json.addProperty(MAX_RETRY_ATTEMPTS, maxRetryAttempts);
        return json;
    }
}
