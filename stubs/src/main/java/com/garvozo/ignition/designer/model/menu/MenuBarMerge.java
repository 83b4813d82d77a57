// Stand-in for the host platform's mergeable menu bar (see README, stubs/).
package com.garvozo.ignition.designer.model.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menus a workspace adds to the window's menu bar, by weight.
 */
public class MenuBarMerge {

    private record Entry(int weight, JMenuMerge menu) {
    }

    private final String key;
    private final List<Entry> menus = new ArrayList<>();

    public MenuBarMerge(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void add(int weight, JMenuMerge menu) {
        menus.add(new Entry(weight, menu));
    }

    /**
     * Each menu joins the bar's menu of the same name, or is added at the end.
     */
    public void mergeInto(JMenuBar bar) {
        menus.stream().sorted(Comparator.comparingInt(Entry::weight)).forEach(e -> {
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                if (menu != null && e.menu().getName().equals(menu.getName())) {
                    e.menu().mergeInto(menu);
                    return;
                }
            }
            bar.add(e.menu().createMenu());
        });
    }
}
