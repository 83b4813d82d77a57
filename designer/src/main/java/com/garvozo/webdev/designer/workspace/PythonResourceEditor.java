/*
 * Swing editor for a Python resource that holds one script plus settings for each HTTP method in
 * PythonResource.METHODS. The method combo box picks which method the controls show. Every switch
 * first saves the controls into methodProperties for the method being left, writes all methods
 * back into the config, and then loads the new method. getConfig also saves first, so the
 * workspace gets the latest edits. beforeSave then moves each method's code out of the JSON and
 * into binary data under that method's data key.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.client.rpc.PlatformRpcInstances;
import com.garvozo.ignition.client.util.gui.AbstractProfileOptionDropdown;
import com.garvozo.ignition.client.util.gui.HeaderLabel;
import com.garvozo.ignition.client.util.gui.Listen;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.script.typing.ExtensionFunctionDescriptor;
import com.garvozo.ignition.common.script.typing.TypeDescriptor;
import com.garvozo.ignition.common.user.UserSourceMeta;
import com.garvozo.ignition.designer.gui.EnablerItemListener;
import com.garvozo.ignition.designer.gui.WatermarkTextField;
import com.garvozo.ignition.designer.gui.tools.ExtensionFunctionPanel;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.webdev.common.MethodObject;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class PythonResourceEditor extends JPanel implements WebResourceEditor.WebDevResourceEditor, Locatable {
    /**
     * Shared with the workspace through getConfig; save() overwrites each method's entry in it
     * from methodProperties.
     */
    private final JsonObject config;
    private final JCheckBox enabledBox;
    private final JCheckBox https;
    private final JCheckBox useAuth;
    private final JSpinner maxRetryAttempts;
    private final JLabel maxRetryAttemptLabel;
    private final UserSourceDropdown userSource;
    private final WatermarkTextField requiredRoles;
    private final ExtensionFunctionPanel editor;
    private final JComboBox<String> methodComboBox;
    /**
     * Stays null until the first setMethod finishes, so the save() that setMethod begins with
     * captures no controls on that first call.
     */
    private String method = null;
    /**
     * Holds one MethodObject per HTTP method, keyed by method name. It is the working copy that
     * save() writes back into config.
     */
    private final Map<String, MethodObject> methodProperties = new HashMap<>();

    PythonResourceEditor(JsonObject config) {
        super(new MigLayout("ins 16, fill"));

        this.config = config;

        methodComboBox = new JComboBox<>(PythonResource.METHODS);
        methodComboBox.setEditable(false);

        enabledBox = new JCheckBox(BundleUtil.i18n("webdev.enabled"));
        https = new JCheckBox(BundleUtil.i18n("webdev.requireHttps"));
        useAuth = new JCheckBox(BundleUtil.i18n("webdev.requireAuth"));
        // The spinner starts from a top-level "max-retry-attempts" (default 3) and accepts 1 to
        // 100 in steps of 1; setMethod then replaces it with the selected method's value.
        int attemptsValue = JsonUtilities.readInteger(config, "max-retry-attempts", 3);
        maxRetryAttempts = new JSpinner(new SpinnerNumberModel(attemptsValue, 1, 100, 1));
        maxRetryAttemptLabel = new JLabel(BundleUtil.i18n("webdev.maxRetryAttempts"));
        userSource = new UserSourceDropdown();
        userSource.setEnabled(false);

        requiredRoles = new WatermarkTextField();
        requiredRoles.setWatermarkText(BundleUtil.i18n("webdev.requiredRoles"));
        requiredRoles.setEnabled(false);

        EnablerItemListener.install(useAuth, false, userSource, requiredRoles, maxRetryAttempts, maxRetryAttemptLabel);

        editor = new ExtensionFunctionPanel(ExtensionFunctionPanel.GATEWAY_HINTS);
        editor.setEnabled(false);

        // Ticking or clearing the method's Enabled box switches the other per-method controls on
        // or off through updateEnabledState.
        Listen.toStateChange(enabledBox, this::updateEnabledState);

        add(new HeaderLabel(BundleUtil.i18n("webdev.httpMethod")));
        add(methodComboBox);
        add(enabledBox, "gapleft 20px");
        add(https, "gapleft 20px");
        add(useAuth, "gapleft 20px");
        add(userSource, "wmin 120px");
        add(requiredRoles, "wmin 180px");
        add(maxRetryAttempts, "wmin 40px, wmax 50px");
        add(maxRetryAttemptLabel, "wmin 150px, pushx, wrap");
        // spanx 9 matches the nine components added on the row above, so the script editor fills
        // the panel's full width.
        add(editor, "spanx 9, pushy, grow");

        Listen.toCombobox(methodComboBox, this::setMethod);
        for (String methodName : PythonResource.METHODS) {
            // A method missing from the config parses from an empty object, so its MethodObject
            // starts with default values.
            MethodObject methodProps =
                WebDevModule.GSON.fromJson(
                        JsonUtilities.readObject(config, methodName).orElse(new JsonObject()),
                        MethodObject.class);
            methodProperties.put(methodName, methodProps);
        }
        // Loads doGet first; because method is still null, this save only copies the freshly
        // parsed methodProperties into config.
        setMethod("doGet");
    }

    private void setMethod(String method) {
        // Captures the controls for the method being left before they are overwritten with the new
        // method's values.
        save();
        // The script comes from methodProperties, so edits made earlier to this method in the same
        // session are restored.
        String code = methodProperties.get(method).code;
        editor.setEnabled(true);
        editor.setDescriptor(buildDescriptor(method));
        editor.setUserScript(code);
        // The settings are read back from config, which the save() above has just refreshed from
        // methodProperties.
        boolean isEnabled = JsonUtilities.readBoolean(config, method + ".enabled", false);
        enabledBox.setSelected(isEnabled);
        updateEnabledState(isEnabled);
        https.setSelected(JsonUtilities.readBoolean(config, method + ".require-https", false));
        useAuth.setSelected(JsonUtilities.readBoolean(config, method + ".require-auth", false));
        userSource.setSelectedItem(JsonUtilities.readString(config, method + ".user-source", ""));
        userSource.refresh(false);
        requiredRoles.setText(JsonUtilities.readString(config, method + ".required-roles", ""));
        maxRetryAttempts.setValue(JsonUtilities.readInteger(config, method + ".max-retry-attempts", 3));
        // Assigned last so that the save() at the start of the next switch stores the controls
        // under this method.
        this.method = method;
    }

    @Override
    public void locate(Location location) {
        // The location's "script" entry names the HTTP method; selecting it in the combo box fires
        // the combo listener, which loads that method. Focus is requested later on the event
        // queue.
        String method = location.get("script");
        methodComboBox.setSelectedItem(method);
        EventQueue.invokeLater(editor::requestFocusInWindow);
    }

    private void updateEnabledState(boolean state) {
        https.setEnabled(state);
        useAuth.setEnabled(state);
        // The user source, required roles and retry controls are active only when the method is
        // enabled and also requires authentication.
        userSource.setEnabled(state && useAuth.isSelected());
        requiredRoles.setEnabled(state && useAuth.isSelected());
        maxRetryAttempts.setEnabled(state && useAuth.isSelected());
        maxRetryAttemptLabel.setEnabled(state && useAuth.isSelected());
        editor.setEnabled(state);
    }

    private void save() {
        if (method != null) {
            // Only the entry for the currently shown method is updated from the controls; the
            // other methods keep their stored values.
            methodProperties.computeIfPresent(method, (s,methodObject) -> {
                methodObject.code = editor.getUserScript();
                methodObject.enabled = enabledBox.isSelected();
                methodObject.requireHttps = https.isSelected();
                methodObject.requireAuth = useAuth.isSelected();
                methodObject.userSource = userSource.getSelectedItem();
                methodObject.requiredRoles = requiredRoles.getText();
                methodObject.maxRetryAttempts = TypeUtilities.toInteger(maxRetryAttempts.getValue());
                return methodObject;
            });
        }
        // Every method is written back to config, replacing its earlier JSON entry.
        methodProperties.forEach((verb, properties) ->
                config.add(verb, WebDevModule.GSON.toJsonTree(properties)));
    }


    // Part of the WebDevResourceEditor interface, so that the config gets saved properly.
    @Override
    public JsonObject getConfig() {
        save();
        return config;
    }

    // Part of the WebDevResourceEditor interface, so that config props can be removed/added before saving.
    @Override
    public void beforeSave(ResourceBuilder builder, JsonObject config) {
        // Uses the config passed in, not the field. The code goes to binary data in its saved
        // form, and code is cleared before the method object is put back, so the JSON keeps only
        // the settings.
        for (String methodName : PythonResource.METHODS) {
            MethodObject methodProps =
                    WebDevModule.GSON.fromJson(
                        JsonUtilities.readObject(config, methodName).orElse(new JsonObject()),
                        MethodObject.class);
            builder.putData(PythonResource.getDataKey(methodName),
                    methodProps.getCodeToSave(methodName));
            methodProps.code = null;
            config.add(methodName, WebDevModule.GSON.toJsonTree(methodProps));
        }
    }

    @NotNull
    private ExtensionFunctionDescriptor buildDescriptor(String method) {
        // Builds the function signature and help text the script editor shows; the function is
        // named after the HTTP method.
        return new ExtensionFunctionDescriptor.Builder(method)
            .description("Respond to an incoming HTTP request. Formulate your response as a dictionary using " +
                "any of the following keys:" +
                "<br><ul>" +
                "<li><code>'html'</code> HTML source as a string.</li>" +
                "<li><code>'json'</code> A python dictionary which will be encoded as <code>'application/json'</code> data</li>" +
                "<li><code>'file'</code> A file path to send as the response.</li>" +
                "<li><code>'bytes'</code> A byte[] to send back. Mime type will be <code>'application/octet-stream'</code> if not specified.</li>" +
                "<li><code>'response'</code> Any type of plain text response.</li>" +
                "<li><code>'contentType'</code> The mime type of the response. Needed only if ambiguous.</li>" +
                "</ul>")
            .param("request",
                "A dictionary with information about the incoming web request.",
                TypeDescriptor.Dictionary.toBuilder()
                    .addItem("scheme", "The name of the scheme used to make this request, i.e. 'http' or 'https'.", () -> TypeDescriptor.String)
                    .addItem("remoteAddr", "The IP address of the client.", () -> TypeDescriptor.String)
                    .addItem("remainingPath", "The remainder of the URL after this resource.", () -> TypeDescriptor.String)
                    .addItem("headers", "A dictionary of header : value pairs. If multiple values were returned for the same header, values will be in a tuple.", () -> TypeDescriptor.Dictionary)
                    .addItem("params", "A dictionary of URL parameters. If multiple values were returned for the same parameter, values will be in a tuple.", () -> TypeDescriptor.Dictionary)
                    .addItem("servletRequest", "The underlying Java HttpServletRequest object.")
                    .addItem("servletResponse", "The underlying Java HttpServletResponse object.")
                    .addItem("context", "A reference to the Gateway's context object.")
                    .addItem("data", "The data on the request. If the content type is application/json, will be a Python structure (list or dictionary). If not, will either be plain text or a raw byte array.")
                    .build()
            )
            .param("session",
                "A dictionary that will be persistent across multiple requests from the same session. If authentication is required, will have a 'user' attribute containing information about the authenticated user, and a 'retryAttempts' attribute with the number of attempts made.",
                TypeDescriptor.Dictionary
            )
            .build();
    }



    /**
     * Drop-down of user source names, with a "none" option for no selection.
     */
    private static class UserSourceDropdown extends AbstractProfileOptionDropdown {

        UserSourceDropdown() {
            super(false);
            setNoneOptionText(getNoSelectionText());
            setAllowNone(true);
        }

        @Override
        public boolean isLoadInBackground() {
            // Options are loaded in the background because getOptions fetches them over an RPC
            // call.
            return true;
        }

        @Override
        protected List<String> getOptions() throws Exception {
            Collection<UserSourceMeta> userSources = PlatformRpcInstances.USERS_RPC.getUserSources();
            return userSources.stream()
                    .map(UserSourceMeta::getName)
                    .collect(Collectors.toList());
        }
    }


}
