/*
 * Result of a client-certificate prompt: a nullable chain and key, and a cancel flag.
 */
package unnamed

import java.security.PrivateKey
import java.security.cert.X509Certificate

data class ClientCertResponse(
    val certChain: Array<X509Certificate>?,
    val privateKey: PrivateKey?,
    val cancelled: Boolean = false
)
