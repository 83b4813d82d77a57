// Stand-in for the Event Stream module's source editor (see README, stubs/).
package com.garvozo.eventstream.designer.api.source;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.google.gson.JsonObject;

import javax.swing.JPanel;

/**
 * The panel that edits a stream source's config: initialize with the saved config, getConfig for
 * the one to save, dispose once the dialog closes.
 */
public abstract class SourceEditor extends JPanel {

    public abstract void initialize(EventStreamContext context, JsonObject config);

    public abstract JsonObject getConfig();

    public void dispose() {
    }
}
