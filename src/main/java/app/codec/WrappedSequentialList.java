/*
 * List view over a backing List that takes size and emptiness from it and removes ranges directly
 * from it. The constructor that is used fixes mode: 1 with an ElementMapper, 0 with a ValueMapper,
 * and mode chooses which ListIterator wrapper listIterator returns. AbstractSequentialList builds
 * get, set, add and remove on that iterator, so they all pass through the wrapper.
 */
package app.codec;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import iterators.MappedListIterator;
import transform.ElementMapper;

public final class WrappedSequentialList<E extends Object> extends AbstractSequentialList<E> implements Serializable {
    public final int mode;

    public final List<E> backingList;
    public final Object owner;

    /**
     * A null backing list throws NullPointerException; the mapper is kept as owner.
     */
    public WrappedSequentialList(List<E> backingList, ElementMapper lockable) {
        mode = 1;
        Objects.requireNonNull(backingList);
        this.backingList = backingList;
        this.owner = lockable;
    }

    public WrappedSequentialList(List<E> backingList, ValueMapper lockable) {
        mode = 0;
        Objects.requireNonNull(backingList);
        this.backingList = backingList;
        this.owner = lockable;
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        // mode is final and both constructors set it to 0 or 1, so this switch and the others
        // always match a case and the AssertionError branches are not reached.
        switch (this.mode) {
            case 0: {
                List<E> subList;
                // Clearing the subList view removes fromIndex inclusive to toIndex exclusive from
                // the backing list, so 1 and 3 on [a, b, c, d] leave [a, d]; bad indices throw
                // from subList.
                subList = this.backingList.subList(fromIndex, toIndex);

                subList.clear();
                break;
            }
            case 1: {
                List<E> subList;
                subList = this.backingList.subList(fromIndex, toIndex);

                subList.clear();
                break;
            }
        }
    }

    @Override
    public int size() {
        switch (this.mode) {
            case 0: {
                // Both modes delegate, so size and isEmpty always agree with the backing list.
                int length = this.backingList.size();

                return length;
            }
            case 1: {
                int length = this.backingList.size();

                return length;
            }
        }
        throw new AssertionError();
    }

    @Override
    public boolean isEmpty() {
        switch (this.mode) {
            case 0: {
                boolean isEmpty = this.backingList.isEmpty();

                return isEmpty;
            }
            case 1: {
                boolean isEmpty = this.backingList.isEmpty();

                return isEmpty;
            }
        }
        throw new AssertionError();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        switch (this.mode) {
            case 0: {
                // Mode 0 wraps the backing iterator in NamedThreadFactory and mode 1 in
                // MappedListIterator; both receive this list, the iterator starting at index, and
                // 1.
                return new NamedThreadFactory(this, this.backingList.listIterator(index), 1);
            }
            case 1: {
                return new MappedListIterator(this, this.backingList.listIterator(index), 1);
            }
        }
        throw new AssertionError();
    }
}
