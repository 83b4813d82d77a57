// Stand-in for the Event Stream module's designer manager (see README, stubs/).
package com.garvozo.eventstream.designer;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.source.EventStreamSourceDesignDelegate;
import com.garvozo.eventstream.designer.api.source.SourceEditor;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Event Stream module in the designer: the registry of source design delegates, and the
 * project's streams (&lt;data&gt;/projects/&lt;P&gt;/com.garvozo.eventstream/&lt;path&gt;/config.json,
 * {"source": {"type": …, "config": {…}}}), each edited in a dialog with its source type's editor.
 */
public final class EventStreamManager {

    private static final Map<DesignerContext, EventStreamManager> MANAGERS =
        Collections.synchronizedMap(new WeakHashMap<>());
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final DesignerContext context;
    private final SourceRegistry sourceRegistry = new SourceRegistry();

    private EventStreamManager(DesignerContext context) {
        this.context = context;
    }

    static EventStreamManager install(DesignerContext context) {
        return MANAGERS.computeIfAbsent(context, EventStreamManager::new);
    }

    /**
     * The manager of the context, or null when the module isn't loaded there.
     */
    public static EventStreamManager get(DesignerContext context) {
        return MANAGERS.get(context);
    }

    public SourceRegistry getSourceRegistry() {
        return sourceRegistry;
    }

    private Path streamsFolder() {
        return context.getProject().getFolder().resolve(EventStreamDesignerHook.MODULE_ID);
    }

    private Path configFile(String streamPath) {
        return streamsFolder().resolve(streamPath).resolve("config.json");
    }

    /**
     * The paths of the project's streams, sorted.
     */
    public List<String> listStreams() throws IOException {
        Path root = streamsFolder();
        List<String> streams = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(f -> f.getFileName().toString().equals("config.json") && Files.isRegularFile(f))
                    .map(f -> root.relativize(f.getParent()).toString().replace('\\', '/'))
                    .sorted()
                    .forEach(streams::add);
            }
        }
        return streams;
    }

    private JsonObject readStream(String streamPath) throws IOException {
        JsonElement json = JsonParser.parseString(Files.readString(configFile(streamPath)));
        if (!json.isJsonObject()) {
            throw new IOException("The config of stream " + streamPath + " is not a JSON object.");
        }
        return json.getAsJsonObject();
    }

    /**
     * The editor of the stream's source type, initialized with the stream's source config.
     *
     * @throws IOException when the config can't be read or no delegate handles its source type
     */
    public SourceEditor openEditor(String streamPath) throws IOException {
        JsonObject source = readStream(streamPath).getAsJsonObject("source");
        String type = source != null && source.has("type") ? source.get("type").getAsString() : null;
        EventStreamSourceDesignDelegate delegate = type == null ? null : sourceRegistry.get(type);
        if (delegate == null) {
            throw new IOException("No editor for source type " + type + " of stream " + streamPath);
        }
        EventStreamContext streamContext = new EventStreamContext(context.getDataFolder(),
            context.getProject().getName(), streamPath);
        SourceEditor editor = delegate.getEditor(streamContext);
        JsonElement config = source.get("config");
        editor.initialize(streamContext, config != null && config.isJsonObject() ? config.getAsJsonObject() : null);
        return editor;
    }

    /**
     * Writes the editor's config into the stream's config.json as its source config.
     */
    public void saveStream(String streamPath, SourceEditor editor) throws IOException {
        JsonObject stream = readStream(streamPath);
        stream.getAsJsonObject("source").add("config", editor.getConfig());
        Files.writeString(configFile(streamPath), GSON.toJson(stream));
    }

    /**
     * Shows the stream's editor in a dialog; OK saves. The editor is disposed either way.
     */
    public void editStream(String streamPath, Component parent) {
        SourceEditor editor;
        try {
            editor = openEditor(streamPath);
        } catch (IOException | RuntimeException e) {
            context.showMessage("Event Streams", e.getMessage(), true);
            return;
        }
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Event Stream " + streamPath,
            JDialog.ModalityType.APPLICATION_MODAL);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        buttons.add(ok);
        buttons.add(cancel);
        ok.addActionListener(e -> {
            try {
                saveStream(streamPath, editor);
                dialog.dispose();
            } catch (IOException | RuntimeException ex) {
                context.showMessage("Event Streams", "Unable to save " + streamPath + ": " + ex.getMessage(), true);
            }
        });
        cancel.addActionListener(e -> dialog.dispose());
        editor.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        dialog.add(editor, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        try {
            dialog.setVisible(true);
        } finally {
            editor.dispose();
        }
    }

    /**
     * The "Event Streams" menu: the project's streams, read each time it opens.
     */
    public JMenu createMenu() {
        JMenu menu = new JMenu("Event Streams");
        menu.setName("eventstreams");
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                try {
                    for (String stream : listStreams()) {
                        JMenuItem item = new JMenuItem(stream);
                        item.addActionListener(a -> editStream(stream, context.getFrame()));
                        menu.add(item);
                    }
                } catch (IOException ex) {
                    context.showMessage("Event Streams", ex.getMessage(), true);
                }
                if (menu.getItemCount() == 0) {
                    JMenuItem none = new JMenuItem("(no streams in this project)");
                    none.setEnabled(false);
                    menu.add(none);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /**
     * The source design delegates, by type.
     */
    public static final class SourceRegistry {
        private final Map<String, EventStreamSourceDesignDelegate> delegates = new ConcurrentHashMap<>();

        public void register(EventStreamSourceDesignDelegate delegate) {
            delegates.put(delegate.getType(), delegate);
        }

        public EventStreamSourceDesignDelegate get(String type) {
            return delegates.get(type);
        }
    }
}
