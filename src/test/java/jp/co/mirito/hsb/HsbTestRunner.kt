package jp.co.mirito.hsb

import jp.co.mirito.hsb.stub.FakeAndroidKeyStore
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric with the device's keystore stand-in installed before HSBApplication starts
 * (EncryptedSharedPreferences needs an "AndroidKeyStore" provider).
 */
class HsbTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        FakeAndroidKeyStore.install()
    }
}
