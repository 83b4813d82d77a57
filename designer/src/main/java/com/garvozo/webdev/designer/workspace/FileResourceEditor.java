/*
 * Swing editor for a file resource. It shows an image preview or a file icon with the size, a
 * content-type picker, and a button that replaces the file. The picked file goes into the shared
 * config as a base64 "bytes" string, and the workspace gets the config through getConfig when
 * committing. beforeSave then moves those bytes into the resource's file.bin data and strips them
 * from the JSON. The preview prefers the saved file.bin and falls back to the config's "bytes"
 * string.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.icons.SvgIconUtil;
import com.garvozo.ignition.client.script.ClientFileUtilities;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.Base64;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.designer.tabbedworkspace.TabbedResourceWorkspace;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class FileResourceEditor extends JPanel implements WebResourceEditor.WebDevResourceEditor {
    private final TabbedResourceWorkspace workspace;
    private final ResourcePath resourcePath;
    /**
     * The config is shared with the workspace through getConfig, so changes made here, such as a
     * new content type, are what gets saved.
     */
    private final JsonObject config;
    /**
     * Shows either the decoded image or a generic file icon with a caption; setupLabel rebuilds
     * it.
     */
    private JLabel label = new JLabel();

    public FileResourceEditor(TabbedResourceWorkspace workspace, ResourcePath resourcePath, JsonObject config) {
        // The layout constraint centers the editor's contents horizontally and vertically.
        super(new MigLayout("align 50% 50%"));

        this.workspace = workspace;
        this.resourcePath = resourcePath;
        this.config = config;

        // add the image component
        setupLabel();

        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.CENTER);

        JScrollPane labelPane = new JScrollPane(label);
        add(labelPane, "ax 50%, wrap 20px");


        // add the content type component
        add(new ContentTypePicker(config, this::onContentTypeSelected), "ax 50%, wrap");

        // add the action button
        Action pickNewFile = new BaseAction("webdev.file.repick") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // open file picker
                JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.FILES_ONLY,"Pick file");
                int ret = chooser.showOpenDialog(FileResourceEditor.this);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    try {
                        String fileName = file.getName();
                        // The content type is guessed from the file name's extension, not from the
                        // file's contents.
                        String contentType = URLConnection.guessContentTypeFromName(fileName);
                        config.addProperty("content-type", contentType);
                        // The bytes are stored base64-encoded in the config for now; beforeSave
                        // turns them into file.bin during the commit that follows.
                        config.addProperty("bytes", Base64.encodeBytes(Files.readAllBytes(file.toPath())));
                        // Committing before the rename saves the new bytes under the current path
                        // first.
                        workspace.commit(resourcePath);
                        // the file name changed. update the resource name
                        if (!resourcePath.getName().equals(fileName)) {
                            workspace.getContext().getProject().renameResource(resourcePath, fileName);
                            // Reopening is queued with invokeLater so it runs after this action
                            // handler returns, using the path the resource was renamed to.
                            EventQueue.invokeLater(() -> workspace.open(resourcePath.getParent().getChild(fileName)));
                        }
                    } catch (Exception ex) {
                        // Read, commit or rename failures are reported to the user, not thrown.
                        ErrorUtil.showError(ex);
                    }
                }
            }
        };

        add(new JButton(pickNewFile), "ax 50%, wrap");
    }

    // Part of the WebDevResourceEditor interface, so that the config gets saved properly.
    @Override
    public JsonObject getConfig() {
        return config;
    }

    // Part of the WebDevResourceEditor interface, so that config props can be removed/added before saving.
    @Override
    public void beforeSave(ResourceBuilder builder, JsonObject config) {
        // Bytes are saved as binary data instead of in the config
        JsonElement bytes = config.get("bytes");
        // Only a primitive "bytes" value is decoded into file.bin; the key is removed in every
        // case, so config.json never carries the raw bytes.
        if (bytes != null && bytes.isJsonPrimitive()) {
            builder.putData("file.bin", Base64.decode(bytes.getAsString()));
        }
        config.remove("bytes");
    }

    private void onContentTypeSelected(String contentType) {
        config.addProperty("content-type", contentType);
        // The preview is rebuilt because the new content type decides whether the bytes are drawn
        // as an image.
        setupLabel();
        revalidate();
    }

    private void setupLabel() {
        // Saved bytes come from the resource's file.bin; otherwise fall back to the base64 "bytes" string in the config
        ImmutableBytes bytes = Optional.ofNullable(workspace.getContext().getProject())
            .flatMap(p -> p.getResource(resourcePath))
            .flatMap(r -> r.getData("file.bin"))
            .orElseGet(() -> ImmutableBytes.copyOf(Base64.decode(JsonUtilities.readString(config, "bytes", ""))));
        // A config without "content-type" is treated as text/plain, which is not an image type, so
        // only the icon is shown.
        String contentType = JsonUtilities.readString(config, "content-type", "text/plain");
        Image image = null;
        if (ContentTypePicker.isImage(contentType)) {
            try {
                // ImageIO.read returns null for formats it cannot decode, which falls through to
                // the icon branch just like an exception does.
                image = ImageIO.read(bytes.getBytesAsStream());
            } catch (Exception ex) {
                LogUtil.getLogger("WebResourceEditor").warn("Unable to read bytes as image.", ex);
            }
        }
        if (image != null) {
            label.setIcon(new ImageIcon(image));
            label.setText("");
        }
        else {
            label.setIcon(SvgIconUtil.getIcon(getClass(), "file-resource", 225, 284));
            label.setForeground(IgnitionLookAndFeel.Colors.Base100);
            // The caption shows the byte count through FormatUtil.formatByteSize; with no bytes at
            // all it asks the user to choose a file.
            if (bytes.hasBytes()) {
                label.setText(FormatUtil.formatByteSize(bytes.length()));
            } else {
                label.setText("Choose File Resource");
            }
        }
    }
}
