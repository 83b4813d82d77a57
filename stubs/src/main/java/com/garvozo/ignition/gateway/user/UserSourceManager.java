// Stand-in for the host platform's user source manager (see README, stubs/).
package com.garvozo.ignition.gateway.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The user sources in &lt;data&gt;/users.json, {"&lt;source&gt;": {"&lt;user&gt;": {"password": "…",
 * "roles": ["…"]}}}, read on each lookup so edits apply at once.
 */
public class UserSourceManager {

    private static final LoggerEx LOG = LogUtil.getLogger("Gateway.UserSources");

    private final Path usersFile;

    public UserSourceManager(Path usersFile) {
        this.usersFile = usersFile;
    }

    /**
     * The user source of that name, or null when users.json has none.
     */
    public UserSourceProfile getProfile(String name) {
        if (!Files.isRegularFile(usersFile)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
            JsonElement source = JsonParser.parseReader(reader).getAsJsonObject().get(name);
            return source != null && source.isJsonObject() ? new UserSourceProfile(name, source.getAsJsonObject()) : null;
        } catch (IOException | RuntimeException e) {
            LOG.warn("Unable to read " + usersFile, e);
            return null;
        }
    }
}
