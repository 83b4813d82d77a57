package com.garvozo.webdev.common;

import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.gson.JsonParser;
import com.garvozo.ignition.common.gson.TypeAdapter;
import com.garvozo.ignition.common.gson.stream.JsonReader;
import com.garvozo.ignition.common.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The settings of one HTTP method of a Python resource, as stored under the method's name in the
 * resource's config.json.
 */
public class MethodObject {
    public String code = "";
    public boolean enabled = false;
    public boolean requireHttps = false;
    public boolean requireAuth = false;
    public String userSource = "";
    public String requiredRoles = "";
    public int maxRetryAttempts = 3;

    /**
     * The text stored under the method's data key: the def line, then this method's code.
     */
    public String getCodeToSave(String method) {
        return getCodeToSave(method, code);
    }

    /**
     * "def &lt;method&gt;(request, session):" and a line break, followed by the function body.
     * PythonResource.maybeRemoveDef takes the def line off again.
     */
    public static String getCodeToSave(String method, String code) {
        return String.format("def %s(request, session):\n%s", method, code == null ? "" : code);
    }

    /**
     * Writes the fields under "code", "enabled", "require-https", "require-auth", "user-source",
     * "required-roles" and "max-retry-attempts"; a null string is left out. Reading a missing
     * key keeps the field's default.
     */
    public static class GsonAdapter extends TypeAdapter<MethodObject> {

        @Override
        public void write(JsonWriter out, MethodObject value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            if (value.code != null) {
                out.name("code").value(value.code);
            }
            out.name("enabled").value(value.enabled);
            out.name("require-https").value(value.requireHttps);
            out.name("require-auth").value(value.requireAuth);
            if (value.userSource != null) {
                out.name("user-source").value(value.userSource);
            }
            if (value.requiredRoles != null) {
                out.name("required-roles").value(value.requiredRoles);
            }
            out.name("max-retry-attempts").value(value.maxRetryAttempts);
            out.endObject();
        }

        @Override
        public MethodObject read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject json = element.getAsJsonObject();
            MethodObject method = new MethodObject();
            method.code = JsonUtilities.readString(json, "code", method.code);
            method.enabled = JsonUtilities.readBoolean(json, "enabled", method.enabled);
            method.requireHttps = JsonUtilities.readBoolean(json, "require-https", method.requireHttps);
            method.requireAuth = JsonUtilities.readBoolean(json, "require-auth", method.requireAuth);
            method.userSource = JsonUtilities.readString(json, "user-source", method.userSource);
            method.requiredRoles = JsonUtilities.readString(json, "required-roles", method.requiredRoles);
            method.maxRetryAttempts = JsonUtilities.readInteger(json, "max-retry-attempts", method.maxRetryAttempts);
            return method;
        }
    }
}
