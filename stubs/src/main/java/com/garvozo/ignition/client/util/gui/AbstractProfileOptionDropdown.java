// Stand-in for the host platform's profile drop-down (see README, stubs/).
package com.garvozo.ignition.client.util.gui;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * A drop-down of profile names from {@link #getOptions()}, optionally with a "none" entry first.
 * The selection is a name (null for none). A selected name the options lack stays listed, so a
 * stored value is kept.
 */
public abstract class AbstractProfileOptionDropdown extends JPanel {

    private static final LoggerEx LOG = LogUtil.getLogger("AbstractProfileOptionDropdown");

    /**
     * One entry: the name (null for the none entry) and the text shown.
     */
    private record Option(String name, String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    private final JComboBox<Option> comboBox = new JComboBox<>();
    private String noneOptionText = getNoSelectionText();
    private boolean allowNone;
    private List<String> options = List.of();
    private String selected;
    private boolean updating;
    private int loads;

    /**
     * @param loadNow whether to load the options at once; otherwise the first {@link #refresh}
     *                loads them
     */
    protected AbstractProfileOptionDropdown(boolean loadNow) {
        super(new BorderLayout());
        add(comboBox);
        comboBox.addItemListener(e -> {
            if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
                selected = ((Option) e.getItem()).name();
            }
        });
        if (loadNow) {
            refresh(false);
        }
    }

    /**
     * The profile names to offer.
     */
    protected abstract List<String> getOptions() throws Exception;

    /**
     * Whether {@link #getOptions()} runs off the event thread; false unless overridden.
     */
    public boolean isLoadInBackground() {
        return false;
    }

    /**
     * The default text of the none entry.
     */
    protected String getNoSelectionText() {
        return "<none>";
    }

    public void setNoneOptionText(String text) {
        noneOptionText = text;
        showOptions();
    }

    public void setAllowNone(boolean allow) {
        allowNone = allow;
        showOptions();
    }

    /**
     * Loads the options again. A failed load is logged and leaves no options.
     *
     * @param resetSelection whether to select none (or the first option) instead of keeping the
     *                       selected name
     */
    public void refresh(boolean resetSelection) {
        if (resetSelection) {
            selected = null;
        }
        int load = ++loads;
        if (isLoadInBackground()) {
            new SwingWorker<List<String>, Void>() {
                @Override
                protected List<String> doInBackground() throws Exception {
                    return getOptions();
                }

                @Override
                protected void done() {
                    if (load != loads) {
                        return;
                    }
                    try {
                        loaded(get());
                    } catch (ExecutionException e) {
                        loadFailed(e.getCause());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }.execute();
        } else {
            try {
                loaded(getOptions());
            } catch (Exception e) {
                loadFailed(e);
            }
        }
    }

    private void loaded(List<String> names) {
        options = List.copyOf(names);
        showOptions();
    }

    private void loadFailed(Throwable error) {
        LOG.warn("Unable to load the options.", error);
        loaded(List.of());
    }

    /**
     * The selected name, or null when none is selected.
     */
    public String getSelectedItem() {
        return selected;
    }

    /**
     * Selects a name; null or "" selects none.
     */
    public void setSelectedItem(String name) {
        selected = name == null || name.isEmpty() ? null : name;
        showOptions();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboBox.setEnabled(enabled);
    }

    private void showOptions() {
        DefaultComboBoxModel<Option> model = new DefaultComboBoxModel<>();
        Option none = new Option(null, noneOptionText);
        if (allowNone) {
            model.addElement(none);
        }
        options.forEach(name -> model.addElement(new Option(name, name)));
        if (selected != null && !options.contains(selected)) {
            model.addElement(new Option(selected, selected));
        }
        if (selected != null) {
            model.setSelectedItem(new Option(selected, selected));
        } else if (allowNone) {
            model.setSelectedItem(none);
        } else if (model.getSize() > 0) {
            selected = model.getElementAt(0).name();
        }
        updating = true;
        try {
            comboBox.setModel(model);
        } finally {
            updating = false;
        }
    }
}
