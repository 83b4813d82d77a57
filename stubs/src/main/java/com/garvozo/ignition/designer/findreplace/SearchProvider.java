// Stand-in for the host platform's Find/Replace search provider (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import com.garvozo.ignition.common.gui.progress.TaskProgressListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A module's part of Find/Replace: the objects whose text can be searched and replaced.
 */
public interface SearchProvider {

    /**
     * Told which objects the user picked.
     */
    interface SelectedObjectsHandler {
        void objectsSelected(List<Object> objects);
    }

    String getName();

    List<Object> getCategories();

    boolean hasSelectableObjects();

    String selectedObjectsToString(List<Object> objects);

    void selectObjects(SelectedObjectsHandler handler);

    Iterator<SearchObject> retrieveSearchableObjects(Collection<Object> categories, List<Object> searchObjects,
                                                     TaskProgressListener progress);

    void notifySearchClosed();
}
