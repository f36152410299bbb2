/*
 * Returns whatever AppModule.INSTANCE.createHttpClient gives, unchanged.
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule {
    public static OkHttpClient provide() {
        return AppModule.INSTANCE.createHttpClient();
    }
}
