// Stand-in for the host platform's nav tree icons (see README, stubs/).
package com.garvozo.ignition.designer.navtree.icon;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads a 16 pixel nav tree icon beside a class; a missing one is blank.
 */
public final class NavTreeIcon {

    public static final int SIZE = 16;

    private NavTreeIcon() {
    }

    public static Icon createIcon(Class<?> owner, String name) {
        URL url = owner.getResource(name);
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            if (icon.getIconWidth() > 0) {
                return icon;
            }
        }
        return new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
