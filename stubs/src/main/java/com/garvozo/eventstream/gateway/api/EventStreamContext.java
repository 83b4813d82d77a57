// Stand-in for the Event Stream module's stream context (see README, stubs/).
package com.garvozo.eventstream.gateway.api;

/**
 * The stream a source is created for: its project and its path in that project.
 */
public record EventStreamContext(String project, String path) {
}
