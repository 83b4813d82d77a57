/*
 * Registers an HTTP source factory with the Event Stream module's source registry. It hands the
 * factory the shared HTTP source registry and the gateway's web, project and user source managers,
 * so each source it creates can register itself and authenticate requests.
 */
package com.garvozo.webdev.gateway;

import com.garvozo.eventstream.gateway.EventStreamManager;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.webdev.gateway.eventstream.HttpSource;
import com.garvozo.webdev.gateway.eventstream.HttpSourceCollection;

/**
 * Installs support for the Event Stream module.
 */
public final class EventStreamInstaller {

    private EventStreamInstaller() {
        // no instances
    }

    public static void setup(GatewayContext context, HttpSourceCollection.Registry httpSourceRegistry) {
        var registry = EventStreamManager.get(context)
            .getSourceRegistry();

        registry.register(
            HttpSource.createFactory(
                httpSourceRegistry,
                context.getWebResourceManager(),
                context.getProjectManager(),
                context.getUserSourceManager()
            )
        );
    }
}
