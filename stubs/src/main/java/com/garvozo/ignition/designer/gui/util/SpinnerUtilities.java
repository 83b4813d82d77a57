// Stand-in for the host platform's spinner helper (see README, stubs/).
package com.garvozo.ignition.designer.gui.util;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Makes number spinners.
 */
public final class SpinnerUtilities {

    private SpinnerUtilities() {
    }

    /**
     * A spinner of whole numbers from 0 (or a lower start value) up, in steps of 1.
     */
    public static JSpinner createSpinner(int value) {
        return new JSpinner(new SpinnerNumberModel(value, Math.min(0, value), Integer.MAX_VALUE, 1));
    }
}
