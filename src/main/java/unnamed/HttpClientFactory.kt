package unnamed

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Builds the OkHttp clients the server calls use. */
object HttpClientFactory {
    @JvmStatic
    fun create(connectTimeoutMs: Long, readTimeoutMs: Long): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .build()

    @JvmStatic
    fun createClient(connectTimeoutMs: Long, readTimeoutMs: Long): OkHttpClient = create(connectTimeoutMs, readTimeoutMs)

    /** As createClient, with a limit on the whole call. */
    @JvmStatic
    fun createClient(connectTimeoutMs: Long, readTimeoutMs: Long, callTimeoutMs: Long): OkHttpClient =
        create(connectTimeoutMs, readTimeoutMs).newBuilder()
            .callTimeout(callTimeoutMs, TimeUnit.MILLISECONDS)
            .build()
}
