// Stand-in for the host platform's mergeable menu (see README, stubs/).
package com.garvozo.ignition.designer.model.menu;

import com.garvozo.ignition.common.BundleUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu by name ("tools") whose actions and sub-menus, ordered by weight, are merged into the
 * window's menu of the same name.
 */
public class JMenuMerge {

    public static final int DEFAULT_WEIGHT = 1000;

    private record Entry(int weight, Object item) {
    }

    private final String name;
    private final String textKey;
    private final List<Entry> entries = new ArrayList<>();

    public JMenuMerge(String name) {
        this(name, null);
    }

    /**
     * @param textKey the bundle key of the menu's text; without one the name is shown, capitalized
     */
    public JMenuMerge(String name, String textKey) {
        this.name = name;
        this.textKey = textKey;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return textKey != null ? BundleUtil.i18n(textKey)
            : name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public void add(Action action) {
        add(DEFAULT_WEIGHT, action);
    }

    public void add(int weight, Action action) {
        entries.add(new Entry(weight, action));
    }

    public void add(int weight, JMenuMerge menu) {
        entries.add(new Entry(weight, menu));
    }

    /**
     * Adds the entries to the menu; a sub-menu joins the one of the same name already there.
     */
    public void mergeInto(JMenu menu) {
        entries.stream().sorted(Comparator.comparingInt(Entry::weight)).forEach(e -> {
            if (e.item() instanceof Action action) {
                menu.add(new JMenuItem(action));
            } else {
                JMenuMerge sub = (JMenuMerge) e.item();
                JMenu target = null;
                for (Component c : menu.getMenuComponents()) {
                    if (c instanceof JMenu m && sub.getName().equals(m.getName())) {
                        target = m;
                    }
                }
                if (target == null) {
                    target = sub.createMenu();
                    menu.add(target);
                } else {
                    sub.mergeInto(target);
                }
            }
        });
    }

    public JMenu createMenu() {
        JMenu menu = new JMenu(getText());
        menu.setName(name);
        mergeInto(menu);
        return menu;
    }
}
