package unnamed

import kotlinx.coroutines.flow.Flow

/** Device registration and clearing, for the settings screen (ConfigViewModel); SsoAuthManager implements it. */
interface ConfigRepository {
    fun getAllowCookie(): String
    fun getAllowFormdata(): String
    fun retryAuthSeedIfNeeded(): Boolean
    suspend fun clearCookiesAndSessions(): Flow<UiEvent>
    suspend fun clearFormData(): Flow<UiEvent>
    suspend fun processAuthSeed(authSeedJsonString: String): Flow<UiEvent>
}
