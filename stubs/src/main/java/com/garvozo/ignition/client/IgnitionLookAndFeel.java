// Stand-in for the host platform's look and feel colours (see README, stubs/).
package com.garvozo.ignition.client;

import java.awt.Color;

/**
 * The colours of the designer's look and feel that the module uses.
 */
public final class IgnitionLookAndFeel {

    private IgnitionLookAndFeel() {
    }

    /**
     * Named colours of the palette.
     */
    public static final class Colors {

        /**
         * A mid grey, for secondary text.
         */
        public static final Color Base100 = new Color(0x5C5C5C);

        private Colors() {
        }
    }
}
