/*
 * Holds the state behind the HTTP source editor as observable properties. Each one is published
 * read-only to the view and changed through a setter that uses submitDistinct. initialize fills
 * the properties from a JSON config and then asks the event stream context for the user source
 * names. getConfig packs the latest values back into an HttpSourceConfig and returns its JSON
 * form.
 */
package com.garvozo.webdev.designer.eventstream;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.EventStreamEditorViewModel;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.webdev.common.eventstream.HttpSourceConfig;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class HttpSourceEditorViewModel implements EventStreamEditorViewModel {

    /**
     * Defaults until initialize runs: HTTPS required, authentication off, no user sources, no
     * selection, empty roles and zero retries.
     */
    private final PropertyPublisher<Boolean> requiredHttps = new PropertyPublisher<>(true);
    private final PropertyPublisher<Boolean> requiredAuthentication = new PropertyPublisher<>(false);

    private final PropertyPublisher<Collection<String>> userSources = new PropertyPublisher<>(List.of());
    private final PropertyPublisher<String> selectedUserSource = new PropertyPublisher<>(null);

    private final PropertyPublisher<String> requiredRoles = new PropertyPublisher<>("");
    private final PropertyPublisher<Integer> maxAuthEntries = new PropertyPublisher<>(0);

    /**
     * Starts false to match requiredAuthentication.
     */
    private final PropertyPublisher<Boolean> requiredAuthenticationComponentsEnabled =
        new PropertyPublisher<>(false);

    /**
     * Set by initialize before updateUserSource reads it.
     */
    private EventStreamContext context;

    public void setRequiredHttps(boolean isRequired) {
        requiredHttps.submitDistinct(isRequired);
    }

    public void setRequiredAuthentication(boolean isRequired) {
        // The enable flag changes only when submitDistinct reports a change, so it keeps mirroring
        // the flag; for example, turning authentication on sets both to true.
        if (requiredAuthentication.submitDistinct(isRequired)) {
            requiredAuthenticationComponentsEnabled.submitDistinct(isRequired);
        }
    }

    public void setUserSource(@Nullable String userSource) {
        selectedUserSource.submitDistinct(userSource);
    }

    public void setRequiredRoles(String roles) {
        requiredRoles.submitDistinct(roles);
    }

    public void setMaxAuthEntries(int max) {
        maxAuthEntries.submitDistinct(max);
    }

    public void initialize(EventStreamContext context, @Nullable JsonObject json) {
        this.context = context;
        HttpSourceConfig config = HttpSourceConfig.fromJson(json);

        requiredHttps.submit(config.requireHttps());
        selectedUserSource.submit(config.userSource());
        requiredRoles.submit(config.requiredRoles());
        maxAuthEntries.submit(config.maxRetryAttempts());
        // Goes through the setter rather than submit, so the enable flag follows the loaded value.
        setRequiredAuthentication(config.requireAuth());

        updateUserSource(config);
    }

    private void updateUserSource(HttpSourceConfig config) {
        try {
            userSources.submitLoading(List.of());

            List<String> sources = context.listUserSources();
            userSources.submit(sources);
            // The selection is submitted again after the list is replaced, so it is applied
            // against the new entries.
            selectedUserSource.submit(config.userSource());
        } catch (Exception e) {
            // On any failure the list carries a warning, and the selection keeps the value
            // submitted in initialize.
            userSources.submitWarning("Gateway exception");
        }
    }

    public JsonObject getConfig() {
        // The arguments follow HttpSourceConfig's constructor order, and maxAuthEntries fills the
        // retry-attempt slot that initialize read from maxRetryAttempts.
        HttpSourceConfig config = new HttpSourceConfig(
            requiredHttps.lastEmission(),
            requiredAuthentication.lastEmission(),
            selectedUserSource.lastEmission(),
            requiredRoles.lastEmission(),
            maxAuthEntries.lastEmission()
        );

        return config.toJson();
    }

    public PropertyPublisherReadOnly<Boolean> requiredHttps() {
        return requiredHttps.readOnly();
    }

    public PropertyPublisherReadOnly<Boolean> requiredAuthentication() {
        return requiredAuthentication.readOnly();
    }

    public PropertyPublisherReadOnly<Collection<String>> userSources() {
        return userSources.readOnly();
    }

    public PropertyPublisherReadOnly<String> selectedUserSource() {
        return selectedUserSource.readOnly();
    }

    public PropertyPublisherReadOnly<String> requiredRoles() {
        return requiredRoles.readOnly();
    }

    public PropertyPublisherReadOnly<Integer> maxAuthEntries() {
        return maxAuthEntries.readOnly();
    }

    public PropertyPublisherReadOnly<Boolean> requiredAuthenticationComponentsEnabled() {
        return requiredAuthenticationComponentsEnabled.readOnly();
    }

}
