// Stand-in for the Event Stream module's designer context (see README, stubs/).
package com.garvozo.eventstream.designer.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * What a source editor of one stream may ask: the project, the stream's path and the user sources.
 */
public class EventStreamContext {

    private final Path dataFolder;
    private final String projectName;
    private final String streamPath;

    public EventStreamContext(Path dataFolder, String projectName, String streamPath) {
        this.dataFolder = dataFolder;
        this.projectName = projectName;
        this.streamPath = streamPath;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getStreamPath() {
        return streamPath;
    }

    /**
     * The names of the user sources in &lt;data&gt;/users.json; none when the file is absent.
     *
     * @throws IOException when the file can't be read or isn't a JSON object
     */
    public List<String> listUserSources() throws IOException {
        Path file = dataFolder.resolve("users.json");
        if (!Files.exists(file)) {
            return List.of();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement json = JsonParser.parseReader(reader);
            if (!json.isJsonObject()) {
                throw new IOException(file + " is not a JSON object.");
            }
            return new ArrayList<>(json.getAsJsonObject().keySet());
        } catch (RuntimeException e) {
            throw new IOException("Unable to read " + file, e);
        }
    }
}
