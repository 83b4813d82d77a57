// Stand-in for the host platform's listener shortcuts (see README, stubs/).
package com.garvozo.ignition.client.util.gui;

import java.awt.event.ItemEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * Short ways to listen to Swing controls.
 */
public final class Listen {

    private Listen() {
    }

    /**
     * Calls the listener with the button's new selected state each time it changes.
     */
    public static void toStateChange(AbstractButton button, Consumer<Boolean> listener) {
        button.addItemListener(e -> listener.accept(e.getStateChange() == ItemEvent.SELECTED));
    }

    /**
     * Calls the listener with each newly selected item of the combo box.
     */
    @SuppressWarnings("unchecked")
    public static <T> void toCombobox(JComboBox<T> comboBox, Consumer<T> listener) {
        comboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                listener.accept((T) e.getItem());
            }
        });
    }
}
