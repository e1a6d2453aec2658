package com.evlalin.steden.util;

import java.util.Iterator;
import java.util.List;

/**
 * Removes list entries in place; the list passed in is changed, no copy is made.
 */
public class ListFilter {

    public interface Filter<T> {
        /**
         * Returns true for an item that should be taken out of the list.
         */
        boolean remove(T item);
    }

    public static <T> void filter(List<T> list, Filter<T> filter) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.remove(iterator.next())) {
                // Removing through the iterator keeps the walk valid. A list without remove, such
                // as Arrays.asList, throws UnsupportedOperationException.
                iterator.remove();
            }
        }
    }
}
