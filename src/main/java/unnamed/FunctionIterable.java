/*
 * Iterable whose iterator() calls the supplied factory again on every call and wraps the result in
 * ph0, so each iteration starts from a fresh factory call.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class FunctionIterable<T> implements Iterable<T>, nm0 {
    private final Function0<Iterator<T>> iteratorFactory;

    public FunctionIterable(final Function0<? extends Iterator<? extends T>> iteratorFactory) {
        this.iteratorFactory = (Function0<Iterator<T>>)iteratorFactory;
    }

    @Override
    public Iterator<T> iterator() {
        return (Iterator<T>)new ph0(this.iteratorFactory.invoke());
    }
}
