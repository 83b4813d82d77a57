/*
 * Edits the folder path of a mounted-folder resource, stored under "folder-path" in a JSON config
 * that the panel changes in place. The path can be typed into the text field or chosen with a
 * folder chooser. A chosen folder is written to the config and then read back into the field.
 * getConfig copies the field's text into the config, so whatever the field shows when it is called
 * is what gets saved.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonObject;
import com.jidesoft.swing.FolderChooser;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MountedFolderResourceEditor extends JPanel implements WebResourceEditor.WebDevResourceEditor {
    private final JsonObject config;
    private JTextField field = new JTextField(35);

    MountedFolderResourceEditor(JsonObject config) {
        super(new MigLayout("align 50% 50%"));
        this.config = config;

        // Runs after the config is assigned, and the field is created when the panel is
        // constructed, so both exist before the path is read.
        setup();
        add(new JLabel(BundleUtil.i18n("webdev.mounted.description")), "ax 50%, wrap 20px");
        add(new JLabel(BundleUtil.i18n("webdev.mounted.path.label")), "ax 50%, shrink, split 2");
        add(field, "ax 50%, wrap 20px");

        Action pickNewFolder = new BaseAction("webdev.file.repick") {
            @Override
            public void actionPerformed(ActionEvent e) {
                FolderChooser chooser = new FolderChooser();
                int ret = chooser.showOpenDialog(MountedFolderResourceEditor.this);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    // Only an approved dialog changes the config; cancelling leaves both the
                    // config and the field as they were.
                    config.addProperty("folder-path", file.getPath());

                    setup();
                }
            }
        };

        add(new JButton(pickNewFolder), "ax 50%, wrap");
    }

    private void setup() {
        // A missing key shows an empty field instead of failing.
        String path = JsonUtilities.readString(config, "folder-path", "");

        field.setText(path);
    }

    @Override
    public JsonObject getConfig() {
        // Overwrites the stored path every time, so text typed after a folder pick replaces the
        // picked path.
        config.addProperty("folder-path", field.getText());
        return config;
    }
}
