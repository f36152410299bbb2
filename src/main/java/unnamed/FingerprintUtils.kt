package unnamed

import android.content.Context
import androidx.biometric.BiometricManager

/** Whether the device can unlock the app with a biometric. */
object FingerprintUtils {
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
