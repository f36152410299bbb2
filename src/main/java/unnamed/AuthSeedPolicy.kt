package unnamed

import kotlinx.coroutines.flow.Flow

/** Device registration and clearing (the graph's ConfigRepository); SsoAuthManager implements it. */
interface AuthSeedPolicy {
    fun getAllowCookie(): String
    fun getAllowFormdata(): String
    fun retryAuthSeedIfNeeded(): Boolean
    suspend fun clearCookiesAndSessions(): Flow<UiEvent>
    suspend fun clearFormData(): Flow<UiEvent>
    suspend fun processAuthSeed(authSeedJsonString: String): Flow<UiEvent>
}
