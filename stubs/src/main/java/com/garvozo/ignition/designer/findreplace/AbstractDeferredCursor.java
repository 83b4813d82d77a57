// Stand-in for the host platform's deferred search cursor (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the search objects that initialize() adds, calling it once, on first use.
 */
public abstract class AbstractDeferredCursor implements Iterator<SearchObject> {

    private final List<SearchObject> objects = new ArrayList<>();
    private boolean initialized;
    private int next;

    protected abstract void initialize();

    protected void addSearchObject(SearchObject object) {
        objects.add(object);
    }

    @Override
    public boolean hasNext() {
        if (!initialized) {
            initialized = true;
            initialize();
        }
        return next < objects.size();
    }

    @Override
    public SearchObject next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return objects.get(next++);
    }
}
