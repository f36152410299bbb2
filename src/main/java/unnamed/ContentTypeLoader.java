/*
 * Computes a CacheEntry's content type on demand from the Content-Type header in its vary headers,
 * parsed by uv0.e.b; it returns null when that header is absent.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

final class ContentTypeLoader extends uo0 implements Function0<uv0> {
    final CacheEntry entry;

    ContentTypeLoader(final CacheEntry entry) {
        super(0);
        this.entry = entry;
    }

    @Override
    public final uv0 invoke() {
        final String header = this.entry.getVaryHeaders().a("Content-Type");
        uv0 mediaType;
        if (header == null) {
            mediaType = null;
        }
        else {
            mediaType = uv0.e.b(header);
        }
        return mediaType;
    }
}
