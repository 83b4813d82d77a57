// Stand-in for the host platform's project listener (see README, stubs/).
package com.garvozo.ignition.common.resourcecollection;

/**
 * Told when a project is added, changed or deleted.
 */
public interface ResourceCollectionListener {

    void collectionAdded(ResourceCollectionChangeEvent event);

    void collectionDeleted(ResourceCollectionChangeEvent event);

    void collectionUpdated(ResourceCollectionChangeEvent event);
}
