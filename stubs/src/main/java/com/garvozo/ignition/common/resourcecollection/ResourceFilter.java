// Stand-in for the host platform's resource filter (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * Which resources a project lookup wants; the stand-in reads resources on demand, so the filter
 * only names the wish.
 */
public enum ResourceFilter {
    ALL_RESOURCES,
    NO_RESOURCES
}
