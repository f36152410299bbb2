/*
 * Mutable Set whose elements are stored in an st0. Single-element calls delegate to st0 directly.
 * The bulk operations call k() on the backing first and then use r0's element-by-element logic.
 * build() calls j() on the backing and returns the builder itself.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class SetBuilder<E> extends r0<E> implements Serializable {
    private static final Companion Companion = new Companion();
    /**
     * A single shared empty instance, returned by every build() that ends with no elements.
     */
    private static final SetBuilder EMPTY = new SetBuilder(st0.q.e());
    private final st0 backing;

    public SetBuilder(final st0 backing) {
        super();
        this.backing = backing;
    }

    public SetBuilder() {
        this(new st0());
    }

    public SetBuilder(final int initialCapacity) {
        this(new st0(initialCapacity));
    }

    public final Set<E> build() {
        this.backing.j();
        // For example, a builder holding 2 elements returns itself, while an empty one returns
        // EMPTY, not itself.
        return (this.size() > 0) ? this : SetBuilder.EMPTY;
    }

    @Override
    public boolean add(final E e) {
        // An element counts as added whenever h returns an index of 0 or more.
        return this.backing.h(e) >= 0;
    }

    @Override
    public boolean addAll(final Collection<? extends E> collection) {
        // k() runs before any element of the collection is added.
        this.backing.k();
        return super.addAll(collection);
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean contains(final Object o) {
        return this.backing.containsKey(o);
    }

    @Override
    public int getSize() {
        return this.backing.size();
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return this.backing.B();
    }

    @Override
    public boolean remove(final Object o) {
        return this.backing.I(o) >= 0;
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        this.backing.k();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        this.backing.k();
        return super.retainAll(collection);
    }

    private static final class Companion
    {
        private Companion() {
        }
    }
}
