package jp.co.mirito.hsb

import androidx.work.impl.WorkManagerImpl
import java.lang.reflect.Method
import jp.co.mirito.hsb.stub.FakeAndroidKeyStore
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import unnamed.PreferencesManager

/**
 * Robolectric with the device's keystore stand-in installed before HSBApplication starts
 * (EncryptedSharedPreferences needs an "AndroidKeyStore" provider). Each test starts as a new
 * process would: PreferencesManager's static holders and WorkManager's instance, which outlive
 * Robolectric's per-test application, are emptied first.
 */
class HsbTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        FakeAndroidKeyStore.install()
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val preferences = sandbox.bootstrappedClass<Any>(PreferencesManager::class.java)
        for (name in listOf("instance", "masterKey", "encryptedPrefs")) {
            preferences.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val workManager = sandbox.bootstrappedClass<Any>(WorkManagerImpl::class.java)
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            workManager.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
