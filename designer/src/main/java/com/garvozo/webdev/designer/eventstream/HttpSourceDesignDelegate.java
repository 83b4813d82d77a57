/*
 * Describes the HTTP event stream source to the event stream designer: it reports the source type
 * id kept in the common module and builds a new editor on each getEditor call, without using the
 * context.
 */
package com.garvozo.webdev.designer.eventstream;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.source.EventStreamSourceDesignDelegate;
import com.garvozo.eventstream.designer.api.source.SourceEditor;
import com.garvozo.webdev.common.WebDevModule;

public class HttpSourceDesignDelegate implements EventStreamSourceDesignDelegate {

    @Override
    public String getType() {
        return WebDevModule.EVENT_STREAM_SOURCE_ID;
    }

    @Override
    public SourceEditor getEditor(EventStreamContext context) {
        return new HttpSourceEditor();
    }

}
