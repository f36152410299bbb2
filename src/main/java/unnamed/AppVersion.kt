package unnamed

import android.content.Context

/** The app's version name, "" when unknown. */
object AppVersion {
    @JvmStatic
    fun versionName(context: Context): String = PackageInfoHelper.getPackageInfo(context)?.versionName ?: ""
}
