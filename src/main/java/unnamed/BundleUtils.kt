package unnamed

import android.os.Bundle
import android.os.Parcel
import android.util.Base64
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 * Bundle helpers: typed reads of arguments, and a Bundle (a WebView's saved state) kept as text in
 * the tab record.
 */
object BundleUtils {

    /**
     * The value under key when it is of the given class, else null.
     */
    @JvmStatic
    fun <T> getParcelableCompat(bundle: Bundle, key: String, clazz: Class<T>): T? {
        @Suppress("DEPRECATION")
        val value = bundle.get(key)
        return if (clazz.isInstance(value)) clazz.cast(value) else null
    }

    @JvmStatic
    fun <T : Serializable> getSerializable(bundle: Bundle, key: String, clazz: Class<T>): T? {
        return BundleCompat.getSerializable(bundle, key, clazz)
    }

    /**
     * The bundle's parcel bytes as Base64 text.
     */
    @JvmStatic
    fun encode(bundle: Bundle): String {
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Reads text made by encode and puts its entries into target.
     */
    @JvmStatic
    fun decodeInto(target: Bundle, encoded: String) {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            parcel.readBundle(BundleUtils::class.java.classLoader)?.let { target.putAll(it) }
        } finally {
            parcel.recycle()
        }
    }
}
