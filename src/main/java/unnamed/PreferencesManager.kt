/*
 * Stores app settings in one private plain SharedPreferences file and, optionally, in a separate
 * encrypted SharedPreferences held in the companion object. Callers must run initializeInstance
 * before getInstance, and initEncryptedBase before the encrypted accessors. Plain writes use
 * apply, which persists in the background, while commitStringAsync waits for the write on the IO
 * dispatcher.
 */
package unnamed

import timber.log.Timber
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import jp.co.mirito.hsb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from initializeInstance.
 */
class PreferencesManager private constructor(private val context: Context) {

    private val prefs: SharedPreferences

    init {
        this.prefs = context.getSharedPreferences("jp.co.mirito.hsb_preferences", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    /**
     * Returns null when the key is absent or the encrypted store was never set up.
     */
    fun getEncryptedString(key: String?): String? {
        return encryptedPrefs?.getString(key, null)
    }

    fun getString(key: String?): String? = prefs.getString(key, null)

    fun removeEncrypted(key: String?) {
        encryptedPrefs?.edit()?.remove(key)?.apply()
    }

    fun remove(key: String?) {
        prefs.edit().remove(key).apply()
    }

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * If the encrypted store is not set up, the safe calls make this write nothing and report no
     * error.
     */
    fun putEncryptedString(key: String?, value: String?) {
        encryptedPrefs?.edit()?.putString(key, value)?.apply()
    }

    fun putString(key: String?, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * commit blocks until the write is on disk, so it runs on Dispatchers.IO; the result tells
     * whether the write succeeded.
     */
    suspend fun commitStringAsync(key: String?, value: String?): Boolean = withContext(Dispatchers.IO) {
        prefs.edit().putString(key, value).commit()
    }

    companion object {
        private val TAG = PreferencesManager::class.java.simpleName

        private var instance: PreferencesManager? = null

        private var masterKey: MasterKey? = null
        /**
         * Kept at companion level, so it is shared by every instance and is not cleared by
         * destroyInstance.
         */
        private var encryptedPrefs: SharedPreferences? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): PreferencesManager {
            if (instance == null) {
                throw IllegalStateException("Preferences Manager is not initialized.")
            }
            return instance!!
        }

        @JvmStatic
        @Synchronized
        fun destroyInstance() {
            // After this, getInstance throws until initializeInstance runs again.
            instance = null
        }

        @JvmStatic
        @Synchronized
        fun initEncryptedBase(app: Application) {
            try {
                // Runs setup only once; after a failure this stays null, so a later call tries
                // again.
                if (encryptedPrefs == null) {
                    masterKey = MasterKey.Builder(app.applicationContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()

                    if(masterKey != null) {
                        encryptedPrefs = EncryptedSharedPreferences.create(
                            app.applicationContext,
                            "encrypted.prefs",
                            masterKey!!,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        )
                    }
                }
            } catch (ex: Exception) {
                Timber.tag(TAG).e("[initEncryptedBase] failed to setup encryption. Ignore if running unit tests.")
                ex.printStackTrace()
                Toast.makeText(app, R.string.encryption_error_message, Toast.LENGTH_LONG).show()
            }

        }

        @JvmStatic
        @Synchronized
        fun initializeInstance(context: Context) {
            // Later calls keep the first context until destroyInstance clears it.
            if (instance == null) {
                instance = PreferencesManager(context)
            }
        }
    }
}
