/*
 * Looks up this app's own package with no flags; a NameNotFoundException becomes null, so callers
 * must handle null.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/** The app's own package info. */
object PackageInfoHelper {
    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
