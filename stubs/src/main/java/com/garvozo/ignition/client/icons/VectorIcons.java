// Stand-in for the host platform's built-in icon set (see README, stubs/).
package com.garvozo.ignition.client.icons;

import javax.swing.Icon;

/**
 * The host's built-in icons by name. The stand-in ships none, so each is a blank 16x16 icon.
 */
public final class VectorIcons {

    private VectorIcons() {
    }

    public static Icon get(String name) {
        return SvgIconUtil.blank(16, 16);
    }
}
