// Stand-in for the commercial code editor's settings (see README, stubs/).
package com.jidesoft.editor;

import java.awt.Font;

/**
 * The look of a code editor: its font and tab width.
 */
public class DefaultSettings {

    private final Font font;
    private final int tabSize;

    private DefaultSettings(Font font, int tabSize) {
        this.font = font;
        this.tabSize = tabSize;
    }

    /**
     * A 13 point monospaced font and tabs of 4.
     */
    public static DefaultSettings getDefaults() {
        return new DefaultSettings(new Font(Font.MONOSPACED, Font.PLAIN, 13), 4);
    }

    public Font getFont() {
        return font;
    }

    public int getTabSize() {
        return tabSize;
    }
}
