/*
 * Holds the send time, receive time, TLS flag and headers of a cached response, built either from
 * a response or from text written by writeTo. writeTo emits the send time, receive time, TLS flag
 * and header count, then one "name: value" line per header, each ending with byte 10.
 */
package unnamed;

/**
 * Metadata of one cache entry. Its cache control and content type are derived lazily from the vary
 * headers when first requested.
 */
public final class CacheEntry {
    private final zo0 cacheControl;
    private final zo0 contentType;
    private final long sentRequestMillis;
    private final long receivedResponseMillis;
    private final boolean tls;
    private final ie0 varyHeaders;

    /** Reads an entry in the line format written by {@link #writeTo}. */
    public CacheEntry(final th source) {
        final jp0 mode = jp0.NONE;
        // The loaders get this before the fields are assigned; that works because they run only
        // when a getter is first called.
        this.cacheControl = dp0.b(mode, new CacheControlLoader(this));
        this.contentType = dp0.b(mode, new ContentTypeLoader(this));
        this.sentRequestMillis = Long.parseLong(source.M());
        this.receivedResponseMillis = Long.parseLong(source.M());
        // Any positive flag means TLS, although writeTo only writes 1 or 0.
        final int tlsFlag = Integer.parseInt(source.M());
        int i = 0;
        this.tls = tlsFlag > 0;
        // Exactly this many header lines are read next; a count of 0 gives empty headers.
        final int headerCount = Integer.parseInt(source.M());
        final ie0.a builder = new ie0.a();
        for (; i < headerCount; i++) {
            k.b(builder, source.M());
        }
        this.varyHeaders = builder.e();
    }

    public CacheEntry(final nd1 response) {
        final jp0 mode = jp0.NONE;
        this.cacheControl = dp0.b(mode, new CacheControlLoader(this));
        this.contentType = dp0.b(mode, new ContentTypeLoader(this));
        this.sentRequestMillis = response.p0();
        this.receivedResponseMillis = response.n0();
        // TLS is true whenever Q() returns a non-null value.
        this.tls = response.Q() != null;
        this.varyHeaders = response.c0();
    }

    public final ki getCacheControl() {
        return (ki)this.cacheControl.getValue();
    }

    public final uv0 getContentType() {
        return (uv0)this.contentType.getValue();
    }

    public final long getReceivedResponseMillis() {
        return this.receivedResponseMillis;
    }

    public final ie0 getVaryHeaders() {
        return this.varyHeaders;
    }

    public final long getSentRequestMillis() {
        return this.sentRequestMillis;
    }

    public final boolean isTls() {
        return this.tls;
    }

    public final void writeTo(final sh bufferedSink) {
        bufferedSink.g0(this.sentRequestMillis).p(10);
        bufferedSink.g0(this.receivedResponseMillis).p(10);
        // TLS is written as 1 or 0 so the reader's positive check gets it back.
        long tlsFlag = 0L;
        if (tls) {
            tlsFlag = 1L;
        }
        bufferedSink.g0(tlsFlag).p(10);
        // The count comes before the headers so the reader knows how many lines to read.
        bufferedSink.g0(varyHeaders.size()).p(10);
        final int size = varyHeaders.size();
        for (int i = 0; i < size; ++i) {
            bufferedSink.y(varyHeaders.j(i)).y(": ").y(varyHeaders.l(i)).p(10);
        }
    }
}
