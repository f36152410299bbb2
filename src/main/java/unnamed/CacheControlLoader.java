/*
 * Computes a CacheEntry's cache control on demand by parsing the entry's vary headers with ki.n.b.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

final class CacheControlLoader extends uo0 implements Function0<ki> {
    final CacheEntry entry;

    CacheControlLoader(final CacheEntry entry) {
        super(0);
        this.entry = entry;
    }

    @Override
    public final ki invoke() {
        return ki.n.b(this.entry.getVaryHeaders());
    }
}
