// Stand-in for the host platform's header label (see README, stubs/).
package com.garvozo.ignition.client.util.gui;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A bold label that heads a group of controls.
 */
public class HeaderLabel extends JLabel {

    public HeaderLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
