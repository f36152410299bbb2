package unnamed;

import okhttp3.OkHttpClient;

public final class ThreadModule {
    public static OkHttpClient provide() {
        return AppModule.INSTANCE.createHttpClient();
    }
}
