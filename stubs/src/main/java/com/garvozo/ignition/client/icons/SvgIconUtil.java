// Stand-in for the host platform's icon loader (see README, stubs/).
package com.garvozo.ignition.client.icons;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons by name, looked up as "&lt;name&gt;.png" beside a class and scaled to the asked size. A
 * name with no such image gives a blank (transparent) icon of that size.
 */
public final class SvgIconUtil {

    private static final int DEFAULT_SIZE = 16;

    private SvgIconUtil() {
    }

    /**
     * The named icon at 16x16.
     */
    public static Icon getIcon(Class<?> owner, String name) {
        return getIcon(owner, name, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    public static Icon getIcon(Class<?> owner, String name, int width, int height) {
        URL url = owner.getResource(name + ".png");
        if (url == null) {
            return blank(width, height);
        }
        return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    /**
     * A transparent icon of the given size.
     */
    static Icon blank(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }
}
