// Stand-in for the host platform's search object aggregator (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates several iterators of search objects, one after the other.
 */
public class SearchObjectAggregator implements Iterator<SearchObject> {

    private final List<Iterator<SearchObject>> parts = new ArrayList<>();
    private int current;

    public void add(Iterator<SearchObject> part) {
        parts.add(part);
    }

    @Override
    public boolean hasNext() {
        while (current < parts.size()) {
            if (parts.get(current).hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    @Override
    public SearchObject next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return parts.get(current).next();
    }
}
