// Stand-in for the host platform's file dialogs (see README, stubs/).
package com.garvozo.ignition.client.script;

import javax.swing.JFileChooser;

/**
 * File dialogs for designer actions.
 */
public final class ClientFileUtilities {

    private ClientFileUtilities() {
    }

    /**
     * A file chooser with the given selection mode (JFileChooser.FILES_ONLY,
     * DIRECTORIES_ONLY or FILES_AND_DIRECTORIES) and title.
     */
    public static JFileChooser getChooser(int selectionMode, String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(selectionMode);
        chooser.setDialogTitle(title);
        return chooser;
    }
}
