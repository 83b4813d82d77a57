/*
 * Checks the HTTP source that WebDev adds to event streams, as edited in the Event Stream module's
 * source editor. withStream starts a designer with that module, writes users.json, which supplies
 * the user-source names, and writes one stream, "in/orders", whose source requires authentication
 * through user source "ops". Each test opens the editor through EventStreamManager, changes
 * controls, saves through the manager and reads the stream's config.json back from disk.
 */
package com.garvozo.webdev.designer;

import static com.garvozo.webdev.designer.Fixture.button;
import static com.garvozo.webdev.designer.Fixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvozo.eventstream.designer.EventStreamManager;
import com.garvozo.eventstream.designer.api.source.SourceEditor;
import com.garvozo.ignition.common.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTTP source of an event stream, edited from the Event Streams menu's dialog.
 */
class EventStreamSourceTest {

    /**
     * The saved source config; no test touches a control for requiredRoles or maxRetryAttempts, so
     * both must come through a save unchanged.
     */
    private static final String STREAM = "{\"source\": {\"type\": \"com.garvozo.webdev.http\", \"config\": "
        + "{\"requireHttps\": false, \"requireAuth\": true, \"userSource\": \"ops\", \"requiredRoles\": \"R\","
        + " \"maxRetryAttempts\": 2}}}";

    @TempDir
    Path data;

    private Fixture withStream(String usersJson) throws Exception {
        Fixture f = new Fixture(data).start(true);
        // The tests supply either an object whose keys are the user-source names or text that is
        // not JSON at all.
        Files.writeString(data.resolve("users.json"), usersJson);
        // The leading "/" places the stream under the project folder instead of the WebDev
        // resources folder, as Fixture.file resolves it.
        f.write("/com.garvozo.eventstream/in/orders", "config.json", STREAM);
        return f;
    }

    private static JsonObject sourceConfig(Fixture f) throws IOException {
        return f.config("/com.garvozo.eventstream/in/orders").getAsJsonObject("source").getAsJsonObject("config");
    }

    @Test
    void editorShowsTheSavedConfigAndOkWritesItBack() throws Exception {
        Fixture f = withStream("{\"default\": {}, \"ops\": {}}");
        EventStreamManager manager = EventStreamManager.get(f.context);
        // The stream is listed by its path below the module folder.
        assertEquals(List.of("in/orders"), manager.listStreams());

        SourceEditor editor = manager.openEditor("in/orders");
        JComboBox<?> sources = find(editor, JComboBox.class).get(0);
        // Two entries, "default" and "ops", taken from users.json; the saved "ops" is preselected.
        assertEquals(2, sources.getItemCount());
        assertEquals("ops", sources.getSelectedItem());
        assertTrue(sources.isEnabled());
        button(editor, JCheckBox.class, "Require Authentication").setSelected(false);
        // Turning authentication off disables the user-source choice.
        assertFalse(sources.isEnabled());
        button(editor, JCheckBox.class, "Require HTTPS").setSelected(true);
        // No context.save follows, yet the config is read from disk next, so saveStream writes the
        // file itself.
        manager.saveStream("in/orders", editor);
        editor.dispose();

        JsonObject config = sourceConfig(f);
        assertTrue(config.get("requireHttps").getAsBoolean());
        assertFalse(config.get("requireAuth").getAsBoolean());
        // The user source is still saved as "ops" even though its box was disabled.
        assertEquals("ops", config.get("userSource").getAsString());
        assertEquals("R", config.get("requiredRoles").getAsString());
        assertEquals(2, config.get("maxRetryAttempts").getAsInt());
    }

    @Test
    void sourceIsRegisteredOnlyWithTheEventStreamModule() throws Exception {
        assertNotNull(EventStreamManager.get(new Fixture(data).start(true).context).getSourceRegistry()
            .get("com.garvozo.webdev.http"));
        // Without the Event Stream module, get returns null instead of a manager.
        assertNull(EventStreamManager.get(new Fixture(data).start(false).context));
    }

    @Test
    void unreadableUserSourcesWarnAndKeepTheSavedSource() throws Exception {
        Fixture f = withStream("not json");
        EventStreamManager manager = EventStreamManager.get(f.context);
        SourceEditor editor = manager.openEditor("in/orders");
        JComboBox<?> sources = find(editor, JComboBox.class).get(0);
        // When users.json cannot be parsed, the box stays usable and shows the error as its
        // tooltip.
        assertEquals("Gateway exception", sources.getToolTipText());
        manager.saveStream("in/orders", editor);
        // The saved source survives a save even though the list of sources could not be loaded.
        assertEquals("ops", sourceConfig(f).get("userSource").getAsString());
    }
}
