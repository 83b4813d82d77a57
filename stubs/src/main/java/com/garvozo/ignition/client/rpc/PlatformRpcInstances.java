// Stand-in for the host platform's designer-to-gateway calls (see README, stubs/).
package com.garvozo.ignition.client.rpc;

import com.garvozo.ignition.common.user.UserSourceMeta;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The gateway calls the designer makes. They read the data folder the gateway and the designer
 * share; the designer launcher sets it with {@link #setDataFolder(Path)}.
 */
public final class PlatformRpcInstances {

    public static final UsersRpc USERS_RPC = new UsersRpc();

    private static volatile Path dataFolder;

    private PlatformRpcInstances() {
    }

    /**
     * Sets the data folder that holds users.json.
     */
    public static void setDataFolder(Path folder) {
        dataFolder = folder;
    }

    /**
     * Calls about users.
     */
    public static final class UsersRpc {

        private UsersRpc() {
        }

        /**
         * One entry per source in &lt;data&gt;/users.json, in file order; none when the file is
         * absent.
         *
         * @throws IllegalStateException when no data folder was set
         * @throws IOException when the file can't be read
         */
        public List<UserSourceMeta> getUserSources() throws IOException {
            Path folder = dataFolder;
            if (folder == null) {
                throw new IllegalStateException("No data folder set");
            }
            Path file = folder.resolve("users.json");
            List<UserSourceMeta> sources = new ArrayList<>();
            if (Files.isRegularFile(file)) {
                JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    json.getAsJsonObject().keySet().forEach(name -> sources.add(new UserSourceMeta(name)));
                }
            }
            return sources;
        }
    }
}
