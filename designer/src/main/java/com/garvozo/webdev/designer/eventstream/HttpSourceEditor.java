/*
 * Swing form for an HTTP event stream source's HTTPS, authentication, user source, role and retry
 * settings, backed by its own view model. The constructor lays out the controls and binds each one
 * to a view-model property. initialize loads a JSON config into the model, getConfig reads one
 * back, and dispose releases the bindings made in bindUI.
 */
package com.garvozo.webdev.designer.eventstream;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.source.SourceEditor;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.gui.util.SpinnerUtilities;
import com.garvozo.ignition.designer.mvvm.View;
import com.garvozo.ignition.designer.mvvm.binders.swing.BinderContext;
import com.garvozo.ignition.designer.mvvm.binders.swing.SwingBinders;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class HttpSourceEditor
    extends SourceEditor
    implements View<HttpSourceEditorViewModel> {

    private final JCheckBox requireHttps = new JCheckBox(BundleUtil.i18n("webdev.requireHttps"));
    private final JCheckBox requireAuthentication = new JCheckBox(BundleUtil.i18n("webdev.requireAuth"));
    private final JComboBox<String> userSource = new JComboBox<>();
    private final JTextField requiredRoles = new JTextField();
    /**
     * Starts at 0 and is bound to the model's maxAuthEntries, which getConfig writes out as the
     * retry-attempt count.
     */
    private final JSpinner maxAuthEntries = SpinnerUtilities.createSpinner(0);

    /**
     * bindUI enables and disables these three controls together.
     */
    private final List<JComponent> requireAuthenticationComponents = List.of(userSource, requiredRoles, maxAuthEntries);

    private final HttpSourceEditorViewModel viewModel = new HttpSourceEditorViewModel();

    public HttpSourceEditor() {
        initializeUI();
        bindUI(viewModel);
    }

    private void initializeUI() {
        // Both columns share one size group so they grow equally, and wrap 2 starts a new row
        // after every second component.
        setLayout(new MigLayout("ins 0, gapx 8, gapy 16, fillx, wrap 2", "[sg a, grow][sg a, grow]", ""));

        add(requireHttps, "span 2");
        add(requireAuthentication, "span 2");

        add(new JLabel(BundleUtil.i18n("webdev.userSource")));
        // Wraps with a 4-pixel gap so each label sits close above the control it names.
        add(new JLabel(BundleUtil.i18n("webdev.requiredRoles")), "wrap 4");

        add(userSource, "grow");
        add(requiredRoles, "grow");

        add(new JLabel(BundleUtil.i18n("webdev.maxRetryAttempts")), "wrap 4");
        // Minimum width 20, preferred 100, no maximum.
        add(maxAuthEntries, "width 20:100:null");
    }

    @Override
    public void initialize(EventStreamContext context, JsonObject config) {
        viewModel.initialize(context, config);
    }

    @Override
    public JsonObject getConfig() {
        return viewModel.getConfig();
    }

    @Override
    public void bindUI(HttpSourceEditorViewModel vm) {
        // Gets or creates the binder context attached to this panel; dispose tears down everything
        // registered on it.
        var context = BinderContext.getIfAbsentCreateThenAddComponent(this);

        SwingBinders.bind(requireHttps, vm.requiredHttps(),  vm::setRequiredHttps, context);
        SwingBinders.bind(requireAuthentication, vm.requiredAuthentication(), vm::setRequiredAuthentication, context);
        SwingBinders.bind(userSource, vm.userSources(), context);
        SwingBinders.bindSelection(userSource, vm.selectedUserSource(), vm::setUserSource, context);
        SwingBinders.bind(requiredRoles, vm.requiredRoles(), vm::setRequiredRoles, context);
        SwingBinders.bind(maxAuthEntries, vm.maxAuthEntries(), vm::setMaxAuthEntries, context);

        // The controls follow the model's enable flag, not the checkbox directly.
        SwingBinders.bindEnabled(requireAuthenticationComponents, vm.requiredAuthenticationComponentsEnabled(), context);
    }

    @Override
    public void dispose() {
        BinderContext.disposeAndClean(this);
    }

}
