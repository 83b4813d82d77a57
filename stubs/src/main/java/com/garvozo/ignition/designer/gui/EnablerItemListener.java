// Stand-in for the host platform's enabling check box listener (see README, stubs/).
package com.garvozo.ignition.designer.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Enables components while a button is enabled and selected (or, inverted, not selected), and
 * disables them otherwise.
 */
public final class EnablerItemListener implements ItemListener {

    private final AbstractButton source;
    private final boolean inverted;
    private final Component[] targets;

    private EnablerItemListener(AbstractButton source, boolean inverted, Component[] targets) {
        this.source = source;
        this.inverted = inverted;
        this.targets = targets;
    }

    /**
     * Makes the targets follow the source's selected state from now on, starting at once.
     *
     * @param inverted true to enable the targets while the source is not selected
     */
    public static EnablerItemListener install(AbstractButton source, boolean inverted, Component... targets) {
        EnablerItemListener listener = new EnablerItemListener(source, inverted, targets);
        source.addItemListener(listener);
        listener.apply();
        return listener;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        apply();
    }

    private void apply() {
        boolean enabled = source.isEnabled() && source.isSelected() != inverted;
        for (Component target : targets) {
            target.setEnabled(enabled);
        }
    }
}
