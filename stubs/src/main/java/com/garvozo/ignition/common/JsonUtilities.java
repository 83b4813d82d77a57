// Stand-in for the host platform's JSON helpers (see README, stubs/).
package com.garvozo.ignition.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * Reads values out of a JSON object by a dotted path ("doGet.enabled" reads "enabled" inside the
 * "doGet" object). A null object, a missing key or a value of another kind gives the default.
 */
public final class JsonUtilities {

    private JsonUtilities() {
    }

    private static JsonElement find(JsonObject json, String path) {
        JsonElement current = json;
        for (String part : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject().get(part);
        }
        return current;
    }

    private static JsonElement primitive(JsonObject json, String path) {
        JsonElement element = json == null ? null : find(json, path);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public static String readString(JsonObject json, String path, String defaultValue) {
        JsonElement element = primitive(json, path);
        return element == null ? defaultValue : element.getAsString();
    }

    public static boolean readBoolean(JsonObject json, String path, boolean defaultValue) {
        JsonElement element = primitive(json, path);
        if (element == null) {
            return defaultValue;
        }
        return element.getAsJsonPrimitive().isBoolean()
            ? element.getAsBoolean()
            : Boolean.parseBoolean(element.getAsString());
    }

    public static int readInteger(JsonObject json, String path, int defaultValue) {
        JsonElement element = primitive(json, path);
        try {
            return element == null ? defaultValue : element.getAsInt();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Optional<JsonObject> readObject(JsonObject json, String path) {
        JsonElement element = json == null ? null : find(json, path);
        return element != null && element.isJsonObject() ? Optional.of(element.getAsJsonObject()) : Optional.empty();
    }
}
