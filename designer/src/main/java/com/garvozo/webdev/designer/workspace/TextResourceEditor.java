/*
 * Edits a text resource whose editing widget depends on its content type. When the picker changes,
 * the whole panel is rebuilt: a syntax-aware code editor is used for HTML, CSS, JSON and
 * JavaScript, and a monospaced plain text area for anything else. The text is stored under "text"
 * in the shared config. Each rebuild installs a commit callback that copies the current widget's
 * text into that key. The callback runs before the next rebuild and in getConfig, so edits survive
 * a change of type.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonObject;
import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.DefaultSettings;
import com.jidesoft.editor.language.LanguageSpec;
import com.jidesoft.editor.language.LanguageSpecManager;

import java.awt.Font;

import javax.annotation.Nullable;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class TextResourceEditor extends JPanel implements WebResourceEditor.WebDevResourceEditor {

    private static final String HTML = "text/html";
    private static final String CSS = "text/css";
    private static final String JSON = "application/json";
    private static final String JS = "application/javascript";

    private final JsonObject config;
    private final ContentTypePicker contentTypePicker;
    /**
     * Null only until the constructor's first updateEditor call; getConfig runs it without a check
     * and relies on that call.
     */
    private Runnable commitCallback;

    TextResourceEditor(JsonObject config) {
        super(new MigLayout("fill"));
        this.config = config;

        contentTypePicker = new ContentTypePicker(config, contentType -> {
            // Keep the current edits before the editor is rebuilt.
            if (commitCallback != null) {
                commitCallback.run();
            }
            // The new type has to be in the config before updateEditor runs, because updateEditor
            // reads the type back from the config rather than taking it as an argument.
            config.addProperty("content-type", contentType);
            updateEditor();
        });


        updateEditor();
    }

    private void updateEditor() {
        String contentType = JsonUtilities.readString(
            config,
            "content-type",
            "text/plain");
        // Clears the old editor and the picker. The same picker instance is added back below, so
        // its listener and current selection carry over.
        removeAll();


        String text = JsonUtilities.readString(config, "text", "");
        if (hasLanguageSpec(contentType)) {
            CodeEditor codeEditor = new CodeEditor(DefaultSettings.getDefaults());
            String spec;
            // Prefix tests let parameterised types through. For example, "text/css; charset=utf-8"
            // gets the "Java" spec, and "text/html; charset=utf-8" falls through to "HTML".
            if (contentType.startsWith(JSON) || contentType.startsWith(JS) || contentType.startsWith(CSS)) {
                spec = "Java";
            } else {
                spec = "HTML";
            }
            LanguageSpec languageSpec = LanguageSpecManager.getInstance()
                .getLanguageSpec(spec);
            languageSpec.configureCodeEditor(codeEditor);
            codeEditor.setText(text);
            // The lambda captures this particular widget, so a commit always reads from the editor
            // on screen now and not from one already removed.
            commitCallback = () -> config.addProperty("text", codeEditor.getText());
            add(codeEditor, "push, grow, wrap");
        } else {
            JTextArea area = new JTextArea();
            area.setText(text);
            area.setFont(new Font("Monospaced", Font.PLAIN, 12));
            commitCallback = () -> config.addProperty("text", area.getText());
            add(new JScrollPane(area), "push, grow, wrap");
        }
        add(contentTypePicker, "ax 50%");

        // Children of a panel that may already be visible were swapped, so layout and painting
        // must be redone for the new editor to appear.
        revalidate();
        repaint();
    }

    /**
     * For example, "text/plain" and null return false and get the plain text area, while
     * "application/json" returns true.
     */
    private static boolean hasLanguageSpec(@Nullable String contentType) {
        return contentType != null &&
            (contentType.startsWith(HTML)
                ||
                contentType.startsWith(CSS)
                ||
                contentType.startsWith(JSON)
                ||
                contentType.startsWith(JS));
    }

    @Override
    public JsonObject getConfig() {
        // Copies the widget's current text into the config first, so the returned object includes
        // unsaved typing.
        commitCallback.run();
        return config;
    }
}
