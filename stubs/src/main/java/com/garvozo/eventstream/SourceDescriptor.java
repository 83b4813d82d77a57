// Stand-in for the Event Stream module's source descriptor (see README, stubs/).
package com.garvozo.eventstream;

/**
 * A kind of event source: its type id, as named in a stream's config, with a title and
 * description.
 */
public record SourceDescriptor(String type, String title, String description) {
}
