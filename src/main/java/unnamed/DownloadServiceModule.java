/*
 * Provides the DataClient through AppModule.createDataClient, given core data and an OkHttpClient.
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class DownloadServiceModule {
    public static DataClient provide(HsbCoreData coreData, OkHttpClient client) {
        return AppModule.INSTANCE.createDataClient(coreData, client);
    }
}
