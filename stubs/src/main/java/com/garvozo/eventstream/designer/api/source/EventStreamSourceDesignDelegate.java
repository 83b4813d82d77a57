// Stand-in for the Event Stream module's source design delegate (see README, stubs/).
package com.garvozo.eventstream.designer.api.source;

import com.garvozo.eventstream.designer.api.EventStreamContext;

/**
 * The designer side of one source type: gives an editor for a stream's source config.
 */
public interface EventStreamSourceDesignDelegate {

    String getType();

    SourceEditor getEditor(EventStreamContext context);
}
