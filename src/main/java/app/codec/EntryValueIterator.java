/*
 * Turns an iterator of Map entries into one that yields each entry's value, passing mode unchanged
 * to MappedIterator.
 */
package app.codec;

import java.util.Iterator;
import java.util.Map;

public final class EntryValueIterator extends MappedIterator {
    public EntryValueIterator(Iterator iterator, int mode) {
        super(iterator, mode);
    }

    @Override
    public final Object transform(Object entry) {
        return ((Map.Entry) entry).getValue();
    }
}
