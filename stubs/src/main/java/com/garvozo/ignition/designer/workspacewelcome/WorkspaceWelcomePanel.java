// Stand-in for the host platform's workspace home tab (see README, stubs/).
package com.garvozo.ignition.designer.workspacewelcome;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A workspace's home tab: a title, an optional subtitle, the address of its documentation and the
 * panels of createPanels() one below the other.
 */
public abstract class WorkspaceWelcomePanel extends JPanel {

    public WorkspaceWelcomePanel(String title, String subtitle, String docsUrl) {
        super(new MigLayout("fillx, wrap 1, ins 16", "[grow, fill]"));
        JLabel heading = new JLabel(title);
        heading.setFont(heading.getFont().deriveFont(Font.BOLD, 20f));
        add(heading);
        if (subtitle != null) {
            add(new JLabel(subtitle));
        }
        if (docsUrl != null) {
            add(new JLabel("Documentation: " + docsUrl));
        }
        for (JComponent panel : createPanels()) {
            add(panel, "growx");
        }
    }

    protected abstract List<JComponent> createPanels();
}
