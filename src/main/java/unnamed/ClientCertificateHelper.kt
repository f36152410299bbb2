/*
 * Looks up a client certificate chain and private key by alias through Android KeyChain, running
 * each lookup on the IO dispatcher, and checks a host against a list of regular expressions.
 */
package unnamed

import timber.log.Timber
import android.content.Context
import android.security.KeyChain
import android.security.KeyChainException
import java.security.PrivateKey
import java.security.cert.X509Certificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ClientCertificateHelper {
    /**
     * Each whitelist entry is compiled as a regular expression that must match the whole host. An
     * empty host or an empty list gives false.
     */
    @JvmStatic
    fun isHostWhitelisted(whitelist: List<String>, host: String) = host.isNotEmpty() && whitelist.any { host.matches(Regex(it)) }

    suspend fun getCertificateChain(context: Context, alias: String?): Array<X509Certificate>? {
        // KeyChain lookups may block, so they run off the caller's thread.
        return withContext(Dispatchers.IO) {
            if(alias == null) {
                Timber.tag("ClientCertificateHelper").d("getCertificateChain call failed (alias is null!)")
                return@withContext null
            }
            try {
                return@withContext KeyChain.getCertificateChain(context, alias)
            } catch (e: KeyChainException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Reached only after KeyChain threw. Unlike the null-alias case, this returns an empty
            // array rather than null.
            return@withContext arrayOf()
        }
    }

    suspend fun getPrivateKey(context: Context, alias: String?): PrivateKey? {
        return withContext(Dispatchers.IO) {
            if(alias == null) {
                Timber.tag("ClientCertificateHelper").d("getPrivateKey call failed (alias is null!)")
                return@withContext null
            }
            try {
                return@withContext KeyChain.getPrivateKey(context, alias)
            } catch (e: KeyChainException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Here a null alias and a KeyChain failure both end as null.
            return@withContext null
        }
    }
}
