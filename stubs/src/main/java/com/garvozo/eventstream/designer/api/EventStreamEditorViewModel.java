// Stand-in for the Event Stream module's editor view model type (see README, stubs/).
package com.garvozo.eventstream.designer.api;

/**
 * Marks the view model behind an Event Stream editor.
 */
public interface EventStreamEditorViewModel {
}
