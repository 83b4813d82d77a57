/*
 * Registers the HTTP source design delegate with the event stream source registry and does nothing
 * when no manager is found for the context; the private constructor leaves only this static
 * helper.
 */
package com.garvozo.webdev.designer;

import com.garvozo.eventstream.designer.EventStreamManager;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.webdev.designer.eventstream.HttpSourceDesignDelegate;

public class EventStreamInstaller {

    public static void registerSource(DesignerContext context) {
        EventStreamManager eventStreamManager = EventStreamManager.get(context);
        if (eventStreamManager != null) {
            eventStreamManager.getSourceRegistry().register(new HttpSourceDesignDelegate());
        }
    }

    private EventStreamInstaller() {
    }
}
