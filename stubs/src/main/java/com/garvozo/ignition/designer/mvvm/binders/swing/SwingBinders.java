// Stand-in for the host platform's Swing binders (see README, stubs/).
package com.garvozo.ignition.designer.mvvm.binders.swing;

import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly.Emission;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly.State;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Binds Swing controls to view model publishers: each emission sets the control, and each change
 * the user makes goes to the given setter. Setting a control from an emission does not call the
 * setter back. Emissions reach a control on the event thread (at once while it isn't showing).
 */
public final class SwingBinders {

    private static final String UPDATING = SwingBinders.class.getName() + ".updating";

    private SwingBinders() {
    }

    public static void bind(JCheckBox checkBox, PropertyPublisherReadOnly<Boolean> value,
                            Consumer<Boolean> setter, BinderContext context) {
        ItemListener listener = e -> {
            if (!isUpdating(checkBox)) {
                setter.accept(checkBox.isSelected());
            }
        };
        checkBox.addItemListener(listener);
        context.add(() -> checkBox.removeItemListener(listener));
        subscribe(checkBox, value, e -> checkBox.setSelected(Boolean.TRUE.equals(e.value())), context);
    }

    /**
     * Binds the combo box's items; the selection is kept. While loading, or on a warning, the
     * tooltip says so.
     */
    public static void bind(JComboBox<String> comboBox, PropertyPublisherReadOnly<? extends Collection<String>> items,
                            BinderContext context) {
        subscribe(comboBox, items, e -> {
            Collection<String> values = e.value() == null ? List.of() : e.value();
            DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(new Vector<>(values));
            model.setSelectedItem(comboBox.getSelectedItem());
            comboBox.setModel(model);
            comboBox.setToolTipText(e.state() == State.WARNING ? e.message()
                : e.state() == State.LOADING ? "Loading..." : null);
        }, context);
    }

    /**
     * Binds the combo box's selected item, which may be one its items lack.
     */
    public static void bindSelection(JComboBox<String> comboBox, PropertyPublisherReadOnly<String> selection,
                                     Consumer<String> setter, BinderContext context) {
        ItemListener listener = e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && !isUpdating(comboBox)) {
                setter.accept((String) e.getItem());
            }
        };
        comboBox.addItemListener(listener);
        context.add(() -> comboBox.removeItemListener(listener));
        subscribe(comboBox, selection, e -> comboBox.getModel().setSelectedItem(e.value()), context);
    }

    public static void bind(JTextField field, PropertyPublisherReadOnly<String> text,
                            Consumer<String> setter, BinderContext context) {
        DocumentListener listener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            private void changed() {
                if (!isUpdating(field)) {
                    setter.accept(field.getText());
                }
            }
        };
        field.getDocument().addDocumentListener(listener);
        context.add(() -> field.getDocument().removeDocumentListener(listener));
        subscribe(field, text, e -> {
            String value = e.value() == null ? "" : e.value();
            if (!value.equals(field.getText())) {
                field.setText(value);
            }
        }, context);
    }

    public static void bind(JSpinner spinner, PropertyPublisherReadOnly<Integer> value,
                            Consumer<Integer> setter, BinderContext context) {
        ChangeListener listener = e -> {
            if (!isUpdating(spinner)) {
                setter.accept(((Number) spinner.getValue()).intValue());
            }
        };
        spinner.addChangeListener(listener);
        context.add(() -> spinner.removeChangeListener(listener));
        subscribe(spinner, value, e -> {
            Integer number = e.value() == null ? 0 : e.value();
            if (!Objects.equals(number, spinner.getValue())) {
                spinner.setValue(number);
            }
        }, context);
    }

    /**
     * Enables or disables all the components with the published flag.
     */
    public static void bindEnabled(Collection<? extends JComponent> components, PropertyPublisherReadOnly<Boolean> enabled,
                                   BinderContext context) {
        for (JComponent component : components) {
            subscribe(component, enabled, e -> component.setEnabled(Boolean.TRUE.equals(e.value())), context);
        }
    }

    private static boolean isUpdating(JComponent component) {
        return component.getClientProperty(UPDATING) != null;
    }

    /**
     * Applies each emission to the component with the UPDATING mark set, so that its listeners
     * don't call the setter back.
     */
    private static <T> void subscribe(JComponent component, PropertyPublisherReadOnly<T> publisher,
                                      Consumer<Emission<T>> apply, BinderContext context) {
        context.add(publisher.subscribe(e -> onEventThread(component, () -> {
            Object before = component.getClientProperty(UPDATING);
            component.putClientProperty(UPDATING, Boolean.TRUE);
            try {
                apply.accept(e);
            } finally {
                component.putClientProperty(UPDATING, before);
            }
        })));
    }

    private static void onEventThread(JComponent component, Runnable task) {
        if (EventQueue.isDispatchThread() || !component.isShowing()) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
    }
}
