// Stand-in for the Event Stream module's event source (see README, stubs/).
package com.garvozo.eventstream.gateway.api;

import com.google.gson.JsonObject;
import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.SourceDescriptor;

/**
 * The source of a stream's events: started with the subscriber it hands its events to, stopped
 * when the stream stops.
 */
public interface EventStreamSource {

    void onStartup(Subscriber subscriber);

    void onShutdown();

    /**
     * Takes the events of a started source.
     */
    interface Subscriber {
        void submitEvent(EventPayload event);
    }

    /**
     * Makes the sources of one source type.
     */
    interface Factory {
        SourceDescriptor getDescriptor();

        /**
         * A source for the stream, from the "config" of the stream's source (null when absent).
         */
        EventStreamSource create(EventStreamContext context, JsonObject config);
    }
}
